package org.galrotor;

import android.util.Log;

/**
 * Debug log of the SDK. With arguments the message is a String.format pattern.
 */
public class Logger {

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, args.length == 0 ? message : String.format(message, args));
    }
}
