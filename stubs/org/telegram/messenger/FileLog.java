// Stand-in for the host messenger app: error log.
package org.telegram.messenger;

import android.util.Log;

public class FileLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }
}
