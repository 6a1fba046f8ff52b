// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): scroll and touch callbacks of the list.
package com.marshalchen.ultimaterecyclerview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ObservableScrollState scrollState);
}
