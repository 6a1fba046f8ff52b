/*
 * Spinner that is always indeterminate and tinted from code; setColor recolors its spinning
 * drawable.
 */
package org.galrotor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner whose color is set in code.
 */
public class ColoredProgressBar extends ProgressBar {

    public ColoredProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        // mutate gives this view its own drawable state, so the SRC_IN tint does not spread to
        // other spinners that share the drawable.
        getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
