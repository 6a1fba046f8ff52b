/*
 * Floating action button with a fixed shadow, the app's main FAB colors, and hiding on scroll
 * through FabHideHelper. Every constructor runs init after the superclass constructor, so the
 * styling applies whether the button is built in code or inflated from XML.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;

import org.mimerel.getgems.R;
import org.mimerel.util.FabHideHelper;

public class GemsFloatingActionButton extends FloatingActionButton {

    private FabHideHelper mHideHelper;

    public GemsFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public GemsFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GemsFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GemsFloatingActionButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        setShadowColor(Color.parseColor("#999999"));
        setShadowXOffset(0f);
        setShadowYOffset(5f);
        setShadowRadius(7f);
        setColorNormal(ContextCompat.getColor(getContext(), R.color.fab_main));
        setColorPressed(ContextCompat.getColor(getContext(), R.color.fab_main_pressed));
        // The helper is bound to this button, and onScroll only forwards to it.
        mHideHelper = new FabHideHelper(this);
    }

    /**
     * Passes the scrolling list and its first visible position to the hide helper unchanged.
     */
    public void onScroll(ViewGroup list, int firstVisibleItem) {
        mHideHelper.onScroll(list, firstVisibleItem);
    }
}
