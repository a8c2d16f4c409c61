/*
 * Stand-in for Firebase Crashlytics (a crash-report service that can't be had here). It keeps the
 * user id and writes each log line, with that id, to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();
    private String mUserId = "";

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setUserId(String id) {
        mUserId = id;
        Log.i(TAG, "userId = " + id);
    }

    /**
     * Writes to the Android log here; Crashlytics itself keeps messages for crash reports.
     */
    public void log(String message) {
        Log.i(TAG, "[" + mUserId + "] " + message);
    }
}
