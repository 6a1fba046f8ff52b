// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): a RecyclerView inside a
// SwipeRefreshLayout (pull-to-refresh once a listener is set), with a parallax header and scroll callbacks.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {
    public RecyclerView mRecyclerView;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private UltimateViewAdapter mAdapter;
    private View mParallaxHeader;
    private OnParallaxScroll mOnParallaxScroll;
    private ObservableScrollViewCallbacks mCallbacks;
    private boolean mDragging;
    private int mDownScrollY;

    public interface OnParallaxScroll {
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout attributes in attrs only reach FrameLayout here, unlike the library, which reads its
     * own styled attributes to set up the list.
     */
    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSwipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mCallbacks != null) {
                    // firstScroll is always false in this stub, unlike the library, which passes
                    // true for the first scroll after each touch down.
                    mCallbacks.onScrollChanged(mRecyclerView.computeVerticalScrollOffset(), false, mDragging);
                }
                // The header moves at half the list's speed while it is on screen.
                if (mParallaxHeader != null && mParallaxHeader.getParent() == mRecyclerView && mParallaxHeader.getHeight() > 0) {
                    float offset = -mParallaxHeader.getTop();
                    mParallaxHeader.setTranslationY(offset / 2);
                    if (mOnParallaxScroll != null) {
                        mOnParallaxScroll.onParallaxScroll(Math.min(1f, offset / mParallaxHeader.getHeight()), offset, mParallaxHeader);
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mCallbacks != null) {
            int scrollY = mRecyclerView.computeVerticalScrollOffset();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mDragging = true;
                mDownScrollY = scrollY;
                mCallbacks.onDownMotionEvent();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                mCallbacks.onUpOrCancelMotionEvent(scrollY > mDownScrollY ? ObservableScrollState.UP
                        : scrollY < mDownScrollY ? ObservableScrollState.DOWN : ObservableScrollState.STOP);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    /** Makes the view the adapter's custom header (adapter position 0); call after setAdapter. */
    public void setParallaxHeader(View header) {
        mParallaxHeader = header;
        mAdapter.setCustomHeaderView(header);
    }

    public void setOnParallaxScroll(OnParallaxScroll onParallaxScroll) {
        mOnParallaxScroll = onParallaxScroll;
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }
}
