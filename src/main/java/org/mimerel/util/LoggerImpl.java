package org.mimerel.util;

import android.util.Log;

/**
 * The app's Logger callback: writes every line and exception to logcat. The static calls of the
 * other-version classes write there too.
 */
public class LoggerImpl implements Logger.LoggingCallback {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    @Override
    public void logException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void info(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
