/*
 * Drives the app from the command line. start() installs the microphone source and the
 * text-to-speech languages, starts the activity through Host, then runs each call and prints a
 * report after it. Each report waits until a second passes with no new log line or C++ line, then
 * prints only what is new since the previous report, using the stored counts, engine and dialog as
 * cursors.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's start: launches AppActivity under Robolectric and prints what its start did. Then it
 * makes the calls in -Dcalls as the C++ side would ("method|arg|arg;method2"), and prints what each
 * did: log lines, activities started, notifications, toasts and what the C++ side received.
 * "answer|google|id|email", "answer|kakao|id|email|phone|token" and "answer|cancel" answer the
 * sign-in screen last started; -Dmicrophone=FILE feeds 16 kHz 16-bit raw sound to the microphone.
 * The device's text-to-speech engine has the languages in -Dtts (default "en") and gets ready
 * after each call that makes one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * How many log lines and C++ lines earlier reports have printed. Each report prints from here
     * to the end of each list and then moves these counts forward.
     */
    private int mLogs = 0;
    private int mReceived = 0;
    private Activity mActivity;
    /**
     * The engine last marked ready, so each new engine gets its onInit only once.
     */
    private TextToSpeech mEngine;
    private AlertDialog mDialog;

    @Test
    public void start() throws Exception {
        String microphone = System.getProperty("microphone", "");
        if (!microphone.isEmpty()) {
            InputStream sound = new FileInputStream(microphone);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        int n = sound.read(data, offset, size);
                        // At end of file a full read is still reported, so the recording keeps
                        // running without an error; a read failure returns -1.
                        return n < 0 ? size : n;
                    } catch (IOException e) {
                        return -1;
                    }
                }
            });
        }
        for (String language : System.getProperty("tts", "en").split(",")) {
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
        mActivity = Host.start();
        report("start");
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isBlank()) {
                // The -1 limit keeps trailing empty fields, so "name|" passes one empty argument
                // rather than none.
                report(call(call.trim().split("\\|", -1)));
            }
        }
    }

    private String call(String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (words[0].equals("answer")) {
            Intent data = args[0].equals("google") ? Host.googleAccount(args[1], args[2])
                    : args[0].equals("kakao") ? Host.kakaoAccount(Long.parseLong(args[1]), args[2], args[3], args[4]) : null;
            // A provider other than google or kakao gives no data and so answers as cancelled, the
            // same as "answer|cancel".
            Host.answer(mActivity, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            return String.join(" ", words);
        }
        for (Method method : AppActivity.class.getMethods()) {
            // The first public method with this name and argument count wins. It is invoked
            // without a target, so only static methods can be called.
            if (method.getName().equals(words[0]) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Arguments are parsed by parameter type: for a (String, int) method, "a|3"
                    // passes "a" and 3. A parameter of any other type gets the raw string.
                    values[i] = type == boolean.class ? Boolean.parseBoolean(args[i])
                            : type == int.class ? Integer.parseInt(args[i])
                            : type == double.class ? Double.parseDouble(args[i]) : args[i];
                }
                Object result = method.invoke(null, values);
                return words[0] + Arrays.toString(args) + (method.getReturnType() == void.class ? "" : " returned " + result);
            }
        }
        return words[0] + ": AppActivity has no such public static method";
    }

    /** Prints what happened since the last report, once nothing has happened for a second. */
    private void report(String title) {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && engine != mEngine) {
            mEngine = engine;
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        // Holds the time of the last change and the event count at that time, in an array so the
        // lambda can update them. Any new log line or C++ line restarts the one-second wait.
        long[] quiet = {System.currentTimeMillis(), ShadowLog.getLogs().size() + ShadowAppActivity.receivedLines().size()};
        Host.await(() -> {
            long events = ShadowLog.getLogs().size() + ShadowAppActivity.receivedLines().size();
            if (events != quiet[1]) {
                quiet[0] = System.currentTimeMillis();
                quiet[1] = events;
            }
            return System.currentTimeMillis() - quiet[0] > 1000;
        });
        List<String> lines = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(mLogs, logs.size())) {
            lines.add("log      " + item.tag + ": " + item.msg);
        }
        mLogs = logs.size();
        // Each started intent is taken off the queue, so it is printed only once.
        for (Intent intent; (intent = shadowOf(mActivity).getNextStartedActivity()) != null; ) {
            lines.add("started  " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        // All posted notifications are listed on every report, so an ongoing one shows again each
        // time. Progress is added only when the notification has a progress maximum.
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications()) {
            lines.add("notified " + notification.extras.get(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.get(Notification.EXTRA_TEXT) + (notification.extras.containsKey(Notification.EXTRA_PROGRESS_MAX)
                    ? " / progress " + notification.extras.get(Notification.EXTRA_PROGRESS) + " of " + notification.extras.get(Notification.EXTRA_PROGRESS_MAX) : ""));
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != mDialog) {
            mDialog = ShadowAlertDialog.getLatestAlertDialog();
            lines.add("dialog   " + shadowOf(mDialog).getTitle() + " / " + shadowOf(mDialog).getMessage());
        }
        // Only the latest toast's text is printed, and the reset clears the count so the toast is
        // not printed again.
        if (ShadowToast.shownToastCount() > 0) {
            lines.add("toast    " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        List<String> received = ShadowAppActivity.receivedLines();
        for (String line : received.subList(mReceived, received.size())) {
            lines.add("C++ got  " + line);
        }
        mReceived = received.size();
        System.out.println("== " + title);
        lines.forEach(line -> System.out.println("   " + line));
    }
}
