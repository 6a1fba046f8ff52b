// Stand-in for the host messenger app: a row of tabs in the action bar that follows a ViewPager
// (an icon per page when the pager's adapter supplies icons, else the page title).
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.ui.views.slidingTap.ISlidingTypeResource;

public class ActionBarNavigationMenu extends LinearLayout {

    private ViewPager viewPager;

    public ActionBarNavigationMenu(Context context) {
        super(context);
    }

    /**
     * The tabs are drawn in the bar's own colours, so a colorizer has nothing to change here.
     */
    public void setCustomTabColorizer(Object colorizer) {
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int a = 0; a < adapter.getCount(); a++) {
            View tab;
            if (adapter instanceof ISlidingTypeResource) {
                tab = new ImageView(getContext());
                ((ImageView) tab).setScaleType(ImageView.ScaleType.CENTER);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(adapter.getPageTitle(a));
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                tab = textView;
            }
            tab.setContentDescription(adapter.getPageTitle(a));
            final int position = a;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int a = 0; a < getChildCount(); a++) {
            boolean selected = a == viewPager.getCurrentItem();
            View tab = getChildAt(a);
            if (adapter instanceof ISlidingTypeResource) {
                ISlidingTypeResource resources = (ISlidingTypeResource) adapter;
                ((ImageView) tab).setImageResource(selected ? resources.getPageImageResource(a) : resources.getPageImageUnselectedResource(a));
            } else {
                tab.setAlpha(selected ? 1f : 0.6f);
            }
        }
    }
}
