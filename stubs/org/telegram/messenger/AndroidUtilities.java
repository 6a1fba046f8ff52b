// Stand-in for the host messenger app: screen, thread and keyboard helpers.
package org.telegram.messenger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import java.util.HashMap;

public class AndroidUtilities {

    private static final DisplayMetrics sMetrics = Resources.getSystem().getDisplayMetrics();
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

    public static float density = sMetrics.density;
    /**
     * Read once from the system metrics at class load and never updated, unlike the host app,
     * which recomputes it on configuration changes.
     */
    public static Point displaySize = new Point(sMetrics.widthPixels, sMetrics.heightPixels);
    public static int statusBarHeight = statusBarHeight();

    private static int statusBarHeight() {
        int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
    }

    public static int dp(float value) {
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        ApplicationLoader.applicationHandler.postDelayed(runnable, delay);
    }

    public static Typeface getTypeface(String assetPath) {
        synchronized (sTypefaces) {
            if (!sTypefaces.containsKey(assetPath)) {
                try {
                    sTypefaces.put(assetPath, Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath));
                } catch (Exception e) {
                    FileLog.e("Typefaces", "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return sTypefaces.get(assetPath);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isTablet() {
        return ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Dialog id of a broadcast list: 1 in the high half, the list's chat id in the low half. */
    public static long makeBroadcastId(int id) {
        return 0x0000000100000000L | ((long) id & 0x00000000FFFFFFFFL);
    }

    public static void clearDrawableAnimation(AbsListView listView) {
        Drawable selector = listView.getSelector();
        if (selector != null) {
            selector.setState(StateSet.NOTHING);
        }
    }

    public static void setListViewEdgeEffectColor(AbsListView listView, int color) {
        // Below API 29 the colour is ignored here; the host app also recolours older lists through
        // reflection.
        if (Build.VERSION.SDK_INT >= 29) {
            listView.setTopEdgeEffectColor(color);
            listView.setBottomEdgeEffectColor(color);
        }
    }
}
