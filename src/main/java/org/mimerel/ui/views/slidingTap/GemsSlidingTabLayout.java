package org.mimerel.ui.views.slidingTap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A row of tabs, one per page of a ViewPager: a tap shows that page, and a strip under the tab of
 * the shown page follows the pager. The TabColorizer gives each tab's indicator, divider and
 * background colours.
 */
public class GemsSlidingTabLayout extends LinearLayout {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);

        int getBackgroundColor(int position);
    }

    private final Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private TabColorizer mTabColorizer;
    private int mPosition;
    private float mOffset;

    public GemsSlidingTabLayout(Context context) {
        this(context, null);
    }

    public GemsSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabColorizer == null || getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            mPaint.setColor(mTabColorizer.getBackgroundColor(i));
            canvas.drawRect(tab.getLeft(), 0, tab.getRight(), height, mPaint);
            if (i > 0) {
                mPaint.setColor(mTabColorizer.getDividerColor(i));
                canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + 1, height * 3 / 4, mPaint);
            }
        }
        View tab = getChildAt(Math.min(mPosition, getChildCount() - 1));
        float left = tab.getLeft() + tab.getWidth() * mOffset;
        mPaint.setColor(mTabColorizer.getIndicatorColor(mPosition));
        canvas.drawRect(left, height - AndroidUtilities.dp(3), left + tab.getWidth(), height, mPaint);
    }
}
