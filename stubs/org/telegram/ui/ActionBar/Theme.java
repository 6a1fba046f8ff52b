// Stand-in for the host messenger app: the colours of its action bar and status bar.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;

import org.telegram.messenger.ApplicationLoader;

public class Theme {
    public static int HEADER_COLOR = 0xff527da3;
    public static int STATUS_BAR_COLOR = 0xff3d6389;
    public static ColorStateList PRESSED_HEADER_COLOR = ColorStateList.valueOf(0xff406d94);

    static {
        // The settings screen saves a chosen header colour under "Theme"; it is read back here.
        Context context = ApplicationLoader.applicationContext;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("Theme", Context.MODE_PRIVATE);
            if (preferences.contains("header-color")) {
                changeHeaderColor(preferences.getInt("header-color", HEADER_COLOR));
            }
        }
    }

    public static void changeHeaderColor(int color) {
        HEADER_COLOR = color;
        STATUS_BAR_COLOR = darker(color, 0.75f);
        PRESSED_HEADER_COLOR = ColorStateList.valueOf(darker(color, 0.85f));
    }

    private static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }
}
