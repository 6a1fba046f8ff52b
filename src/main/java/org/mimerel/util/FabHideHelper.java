/*
 * Slides a floating button down out of view while a list scrolls toward later items, and back up
 * when it scrolls back. It works by comparing each scroll callback's first visible position and
 * top offset with the previous call's. That previous state lives in fields, so onScroll must
 * receive every scroll event of a single list.
 */
package org.mimerel.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.ObjectAnimatorProxy;

/**
 * Floating Action Button Hide Helper.
 *
 * This helper is empower to detect the scroll move and accordingly hide or show the FAB
 */
public class FabHideHelper {

    private View floatingButton;
    private final AccelerateDecelerateInterpolator floatingInterpolator = new AccelerateDecelerateInterpolator();
    private boolean floatingHidden;
    private boolean scrollUpdated;
    private int prevPosition;
    private int prevTop;

    public FabHideHelper(View fabHide) {
        this.floatingButton = fabHide;
    }

    public void onScroll(ViewGroup viewGroup, int firstVisibleItem) {
        // A GONE button is left alone, and the previous position is not updated either.
        if (floatingButton.getVisibility() == View.GONE) {
            return;
        }

        final View topChild = viewGroup.getChildAt(0);
        int firstViewTop = 0;
        if (topChild != null) {
            firstViewTop = topChild.getTop();
        }
        boolean goingDown;
        boolean changed = true;
        // When the first item is the same, direction comes from the top child's offset, and moves
        // of 1 pixel or less are ignored. For example, prevTop -40 to -41 is ignored, while -40 to
        // -45 counts as going down.
        if (prevPosition == firstVisibleItem) {
            final int topDelta = prevTop - firstViewTop;
            goingDown = firstViewTop < prevTop;
            changed = Math.abs(topDelta) > 1;
        } else {
            goingDown = firstVisibleItem > prevPosition;
        }
        // scrollUpdated skips the very first callback, whose previous values are only the zero
        // defaults.
        if (changed && scrollUpdated) {
            hideFloatingButton(goingDown);
        }
        prevPosition = firstVisibleItem;
        prevTop = firstViewTop;
        scrollUpdated = true;
    }

    public void hideFloatingButton(boolean hide) {
        // Repeated calls with the same state do nothing, so the animation does not restart.
        if (floatingHidden == hide) {
            return;
        }
        floatingHidden = hide;
        // Hidden means translated down by 100 dp over 300 ms; the button is not clickable while
        // hidden.
        ObjectAnimatorProxy animator = ObjectAnimatorProxy.ofFloatProxy(floatingButton, "translationY", floatingHidden ? AndroidUtilities.dp(100) : 0).setDuration(300);
        animator.setInterpolator(floatingInterpolator);
        floatingButton.setClickable(!hide);
        animator.start();
    }

    public boolean isFloatingButtonHidden() {
        return floatingHidden;
    }

}
