/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): the login session.
 * open() starts the sign-in screen for a result; that screen answers with the account in the
 * extras named below.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static final int REQUEST_CODE = 0x4b41;
    public static final String ACTION_LOGIN = "com.kakao.auth.action.LOGIN";
    public static final String EXTRA_AUTH_TYPE = "authType";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    private static final Session sCurrentSession = new Session();
    private final List<ISessionCallback> mCallbacks = new ArrayList<>();
    /** The signed-in account's extras while the session is open, else null. */
    private Bundle mAccount = null;

    public static Session getCurrentSession() {
        return sCurrentSession;
    }

    public void addCallback(ISessionCallback callback) {
        mCallbacks.add(callback);
    }

    /** True while a session is open. */
    public boolean checkAndImplicitOpen() {
        // Only checks for an account held in memory; the real SDK also reopens a session from a
        // stored token.
        return mAccount != null;
    }

    /**
     * Starts a sign-in screen in the app's own package, not the KakaoTalk or web login the real
     * SDK uses.
     */
    public void open(AuthType authType, Activity activity) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(KakaoSDK.getAdapter().getApplicationContext().getPackageName())
                .putExtra(EXTRA_AUTH_TYPE, authType.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Takes the sign-in screen's result; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            mAccount = data.getExtras();
            for (ISessionCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onSessionOpened();
            }
        } else {
            KakaoException exception = new KakaoException("sign-in was cancelled, result " + resultCode);
            for (ISessionCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onSessionOpenFailed(exception);
            }
        }
        return true;
    }

    public Bundle getAccount() {
        return mAccount;
    }

    public AccessToken getTokenInfo() {
        return new AccessToken(mAccount == null ? null : mAccount.getString(EXTRA_ACCESS_TOKEN));
    }

    public void close() {
        mAccount = null;
    }
}
