/*
 * Helpers for API-level checks and density-based pixel sizes.
 */
package org.mimerel.stickermessage.core;

import android.os.Build;

import org.mimerel.stickermessage.StickerMessage;

public class Utils {

    private static float density = 1;

    static {
        density = StickerMessage.sContext.getResources().getDisplayMetrics().density;
    }

    public static boolean isAndroidVersionAtLeast(int androidVersion) {
        return Build.VERSION.SDK_INT >= androidVersion;
    }

    /**
     * Multiplies by the density read once from StickerMessage.sContext when the class loads, then
     * rounds up: density 2 and 1.3 give 3.
     */
    public static int dp(float px) {
        if (px == 0) {
            return 0;
        }
        return (int) Math.ceil(density * px);
    }

}
