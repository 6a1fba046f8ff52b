/*
 * Converts dp to pixels with one static density, and builds Frame and Linear layout params from dp
 * sizes and margins. Sizes below zero are passed through unchanged as layout constants, while
 * margins are always converted.
 */
package org.galrotor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Sizes in dp and layout params built from dp values. MATCH_PARENT and WRAP_CONTENT (negative)
 * pass through unchanged.
 */
public class ViewUtil {

    /**
     * Taken from the system display metrics at class load, until init replaces it with the given
     * context's density.
     */
    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;
    public static Typeface sMediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dp(float value) {
        // Rounding up makes any positive dp at least one pixel. At density 2.625, dp(2) is 5.25,
        // rounded to 6, and dp(48) is 126. Zero stays 0.
        return value == 0 ? 0 : (int) Math.ceil(sDensity * value);
    }

    private static int size(float value) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they pass through; only sizes
        // of zero or more are scaled.
        return value < 0 ? (int) value : dp(value);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity,
                                                       float left, float top, float right, float bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        // Zero margins stay 0 through dp.
        return createLinear(width, height, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity,
                                                         int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
        // Gravity is set on the field, because the LinearLayout.LayoutParams constructor takes a
        // weight, not a gravity.
        params.gravity = gravity;
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        return params;
    }
}
