package org.mimerel.util;

import android.util.Log;

import org.json.JSONObject;

/**
 * Static logging front for the library. Messages with arguments are String.format patterns. Nothing
 * is written until the host sets a LoggingCallback (GetGemsLib.setLoggingCallback).
 */
public class Logger {

    /**
     * Receives every line; priority is an android.util.Log level.
     */
    public interface LoggingCallback {
        void log(int priority, String tag, String message);

        void logException(String tag, Throwable throwable);
    }

    private static LoggingCallback sCallback;

    public static void setCallback(LoggingCallback callback) {
        sCallback = callback;
    }

    public static void debug(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    public static void json(String tag, JSONObject json) {
        log(Log.DEBUG, tag, String.valueOf(json));
    }

    public static void logException(String tag, Throwable throwable) {
        if (sCallback != null) {
            sCallback.logException(tag, throwable);
        }
    }

    private static void log(int priority, String tag, String message, Object... args) {
        if (sCallback != null) {
            sCallback.log(priority, tag, args.length == 0 ? message : String.format(message, args));
        }
    }
}
