// Stand-in for UltimateRecyclerView's sticky headers (com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview):
// purely visual in the library; this one draws no headers.
package com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview;

import android.support.v7.widget.RecyclerView;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
    }
}
