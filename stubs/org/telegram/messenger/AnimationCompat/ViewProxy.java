// Stand-in for the host messenger app: view property setters.
package org.telegram.messenger.AnimationCompat;

import android.view.View;

public class ViewProxy {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setRotation(View view, float value) {
        view.setRotation(value);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
