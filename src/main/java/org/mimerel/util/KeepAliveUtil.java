/*
 * Tracks a once-a-day keep-alive in SharedPreferences. needToKeepAlive reports whether more than
 * 24 hours have passed since the time markKeepAlive last stored, and markKeepAlive stores the
 * current time.
 */
package org.mimerel.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class KeepAliveUtil {

    public static boolean needToKeepAlive(Context context) {
        // With no stored value the default 0 makes the difference huge, so the first check returns
        // true; a clock moved backwards gives a negative difference and returns false.
        long lastKeepAliveTimeStamp = SharedPrefUtil.readLong(context, GemsConstants.GEM_SHARED, "keepalive-timestamp", 0);
        long diff = System.currentTimeMillis() - lastKeepAliveTimeStamp;
        return diff > TimeUnit.DAYS.toMillis(1);
    }

    public static void markKeepAlive(Context context) {
        SharedPrefUtil.saveLong(context, GemsConstants.GEM_SHARED, "keepalive-timestamp", System.currentTimeMillis());
    }

}
