/*
 * ViewPager that passes page-change events to any number of listeners and can switch off paging by
 * touch. init registers one forwarding listener with the superclass. The overridden
 * setOnPageChangeListener adds to a list instead of replacing, so every caller that sets a
 * listener keeps receiving events. Each forwarded callback walks the list in registration order.
 */
package org.mimerel.ui.views.slidingTap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class MultipleListenersViewPager extends ViewPager {

    public MultipleListenersViewPager(Context context) {
        super(context);
        init();
    }

    public MultipleListenersViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Calls super directly; going through the override would only add the forwarder to its own
        // list, and no events would reach it from ViewPager.
        super.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                notifyOnPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                notifyOnPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                notifyOnPageScrollStateChanged(state);
            }
        });
    }

    private void notifyOnPageScrollStateChanged(int state) {
        for (OnPageChangeListener onPageChangeListener : mOnPageChangeListenerList) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private void notifyOnPageSelected(int position) {
        for (OnPageChangeListener onPageChangeListener : mOnPageChangeListenerList) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    private void notifyOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (OnPageChangeListener onPageChangeListener : mOnPageChangeListenerList) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Never replaces or removes an entry. A listener added twice is called twice per event,
        // and null is not filtered out.
        mOnPageChangeListenerList.add(listener);
    }

    /**
     * Initialized before either constructor body runs init, so the list exists when listeners are
     * added after construction.
     */
    List<OnPageChangeListener> mOnPageChangeListenerList = new ArrayList<>();

    /**
     * When false, touch and swipe events are ignored.
     */
    private boolean swipeEnabled = true;

    /**
     * With swipe disabled, returns false without asking ViewPager, so no drag is started from
     * intercepted touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercept_ = false;

        if (this.swipeEnabled)
            intercept_ = super.onInterceptTouchEvent(ev);

        return intercept_;
    }

    /**
     * Returns false when swipe is disabled, reporting the event as unhandled.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchEvent_ = false;
        if (this.swipeEnabled)
            onTouchEvent_ = super.onTouchEvent(ev);

        return onTouchEvent_;
    }

    public void setSwipeEnabled(boolean swipeEnabled){
        this.swipeEnabled = swipeEnabled;
    }

}
