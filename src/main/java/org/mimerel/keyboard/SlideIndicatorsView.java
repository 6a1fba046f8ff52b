/*
 * Draws one evenly spaced dot per page, centred horizontally. The page count is read again on
 * every draw from the first sibling ViewPager that has an adapter. Callers push the current page
 * through setIndex, which stores it and requests a redraw; the view does not listen to the pager
 * itself.
 */
package org.mimerel.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.telegram.messenger.AndroidUtilities;

/**
 * A row of dots, one per page of the ViewPager that shares this view's parent; the dot of the
 * current index is drawn solid.
 */
public class SlideIndicatorsView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndex;

    public SlideIndicatorsView(Context context) {
        super(context);
    }

    public SlideIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No range check is made: an index outside 0..count-1 leaves every dot light.
     */
    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    /**
     * 0 while no sibling ViewPager has an adapter.
     */
    private int getPageCount() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewPager && ((ViewPager) child).getAdapter() != null) {
                    return ((ViewPager) child).getAdapter().getCount();
                }
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float radius = AndroidUtilities.dp(4);
        float step = AndroidUtilities.dp(16);
        // Gives the x of the first dot so that the row is centred, since the dot centres span step
        // * (count - 1). For example, a width of 200px with 3 dots at a 32px step starts at (200 -
        // 64) / 2 = 68. With a count of 0 the loop never runs.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mIndex ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, mPaint);
        }
    }
}
