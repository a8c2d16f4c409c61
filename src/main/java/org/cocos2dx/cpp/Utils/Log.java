/*
 * Logs through android.util.Log, and the one-argument forms find their caller from a fresh stack
 * trace. Those forms use the caller's simple class name as the tag and put its method name, with
 * any lambda or instrumentation wrapping removed, before the message.
 */
package org.cocos2dx.cpp.Utils;

/**
 * The app's logger over android.util.Log. The one-argument forms tag the line with the calling
 * class and put the calling method before the message.
 */
public class Log {

    public static void i(String msg) {
        StackTraceElement caller = caller();
        android.util.Log.i(tag(caller), method(caller) + "() " + msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void v(String msg) {
        StackTraceElement caller = caller();
        android.util.Log.v(tag(caller), method(caller) + "() " + msg);
    }

    public static void e(String msg) {
        StackTraceElement caller = caller();
        android.util.Log.e(tag(caller), method(caller) + "() " + msg);
    }

    private static StackTraceElement caller() {
        // [0] is this method, [1] the public form above, [2] its caller.
        return new Throwable().getStackTrace()[2];
    }

    private static String method(StackTraceElement caller) {
        // Lambdas and instrumented code wrap the name, as in "lambda$method$0" or "$$robo$$Class$method".
        String[] parts = caller.getMethodName().split("\\$");
        // Scans from the end for the first part that is not all digits, so "lambda$record$0" gives
        // "record". A plain name has only one part, so the loop never runs and the name is
        // returned as it is.
        for (int i = parts.length - 1; i > 0; i--) {
            if (!parts[i].matches("\\d*")) {
                return parts[i];
            }
        }
        return parts[0];
    }

    private static String tag(StackTraceElement caller) {
        String className = caller.getClassName();
        // Keeps what follows the last dot, so a nested class stays as "Outer$Inner".
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
