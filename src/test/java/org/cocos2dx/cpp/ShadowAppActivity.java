/*
 * Records every call AppActivity makes to its native methods. Each @Implementation replaces the
 * same-named native method with a body that passes the name and arguments to receive, which
 * appends them to one static list. received, receivedLines and reset read or clear that list;
 * Host.start calls reset. All of these are synchronized on the class, so calls recorded from
 * background work and reads from the test thread never overlap.
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the game's C++ side (cocos2d-x, not rebuilt here): it implements every native
 * method of AppActivity and keeps each call with its arguments, in order, for the run to read.
 * Robolectric makes System.loadLibrary a no-op in AppActivity, so the pocketsphinx library is
 * loaded here, as AppActivity's static block loads it on a device.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    static {
        // Runs when the shadow class is initialized; if pocketsphinx_jni is not on
        // java.library.path the load throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("pocketsphinx_jni");
    }

    /**
     * Each entry holds the method name followed by its arguments, e.g. ["onQueryProduct", 0, "",
     * ""].
     */
    private static final List<List<Object>> sReceived = new ArrayList<>();

    /** The arguments of each call of the named native method, in order. */
    public static synchronized List<List<Object>> received(String method) {
        List<List<Object>> calls = new ArrayList<>();
        for (List<Object> call : sReceived) {
            if (call.get(0).equals(method)) {
                // subList gives views of the stored entries without the name, e.g. [0, "", ""],
                // not copies.
                calls.add(call.subList(1, call.size()));
            }
        }
        return calls;
    }

    /** Every call so far, as "method(arguments)" lines. */
    public static synchronized List<String> receivedLines() {
        List<String> lines = new ArrayList<>();
        for (List<Object> call : sReceived) {
            String args = call.subList(1, call.size()).toString();
            // List.toString gives "[1, 2]", and dropping its first and last characters leaves "1,
            // 2", so a call reads "onQueryProduct(0, , )"; a call without arguments reads
            // "name()".
            lines.add(call.get(0) + "(" + args.substring(1, args.length() - 1) + ")");
        }
        return lines;
    }

    /** Forgets every call; each run starts with none. */
    public static synchronized void reset() {
        sReceived.clear();
    }

    private static synchronized void receive(String method, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(method);
        call.addAll(Arrays.asList(args));
        // Arrays.asList spreads the varargs, so each argument becomes its own element after the
        // name.
        sReceived.add(call);
    }

    @Implementation
    protected void setCustomLog(String log) {
        receive("setCustomLog", log);
    }

    @Implementation
    protected void onGoogleSignInDoneAndroid(String resultData) {
        receive("onGoogleSignInDoneAndroid", resultData);
    }

    @Implementation
    protected void onKakaoLoginDoneAndroid(String resultData) {
        receive("onKakaoLoginDoneAndroid", resultData);
    }

    @Implementation
    protected static void onQueryProduct(int result, String data, String signature) {
        // A static native is replaced by a static method of the same signature, and an instance
        // native by an instance method.
        receive("onQueryProduct", result, data, signature);
    }

    @Implementation
    protected static void onPurchaseProduct(int result, String data, String signature) {
        receive("onPurchaseProduct", result, data, signature);
    }

    @Implementation
    protected static void onRestorePurchase(int result, String data, String signature) {
        receive("onRestorePurchase", result, data, signature);
    }

    @Implementation
    protected void onTTSInit(int result) {
        receive("onTTSInit", result);
    }

    @Implementation
    protected void onSpeechDone(String utterenceId) {
        receive("onSpeechDone", utterenceId);
    }

    @Implementation
    protected void onSpeechError(String utterenceId) {
        receive("onSpeechError", utterenceId);
    }

    @Implementation
    protected static void onSpeechRecognizedResult(String result) {
        receive("onSpeechRecognizedResult", result);
    }

    @Implementation
    protected static void onSpeechRecognizedError(String result) {
        receive("onSpeechRecognizedError", result);
    }

    @Implementation
    protected static void onAmplitude(int amplitude) {
        // The int arrives boxed as an Integer, which SpeechTest compares with List.of(max).
        receive("onAmplitude", amplitude);
    }
}
