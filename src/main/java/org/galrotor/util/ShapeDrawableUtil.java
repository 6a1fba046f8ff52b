package org.galrotor.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

/**
 * Recolors a shape background. The drawable is mutated first, so other views using the same
 * resource keep their color.
 */
public class ShapeDrawableUtil {

    public static void setShapeColor(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        Drawable d = drawable.mutate();
        if (d instanceof GradientDrawable) {
            ((GradientDrawable) d).setColor(color);
        } else if (d instanceof ShapeDrawable) {
            ((ShapeDrawable) d).getPaint().setColor(color);
            d.invalidateSelf();
        } else if (d instanceof ColorDrawable) {
            ((ColorDrawable) d).setColor(color);
        }
    }
}
