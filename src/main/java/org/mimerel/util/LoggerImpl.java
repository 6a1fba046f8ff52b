package org.mimerel.util;

import android.util.Log;

/**
 * The app's Logger callback: writes every line and exception to logcat.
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
}
