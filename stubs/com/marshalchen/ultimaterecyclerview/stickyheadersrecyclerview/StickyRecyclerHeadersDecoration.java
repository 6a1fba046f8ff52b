// Stand-in for UltimateRecyclerView's sticky headers (com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview):
// draws the adapter's header above the first row of each header id other than -1 (the first row
// shown, or a row whose id differs from the row before it) and leaves room for it; no stickiness.
package com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter mAdapter;
    private RecyclerView.ViewHolder mHolder;

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader(position, position == 0)) {
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (hasHeader(position, i == 0)) {
                View header = header(parent, position);
                canvas.save();
                canvas.translate(child.getLeft(), Math.max(0, child.getTop() - header.getHeight()));
                header.draw(canvas);
                canvas.restore();
            }
        }
    }

    private boolean hasHeader(int position, boolean firstShown) {
        if (position == RecyclerView.NO_POSITION || mAdapter.generateHeaderId(position) == -1) {
            return false;
        }
        return firstShown || mAdapter.generateHeaderId(position) != mAdapter.generateHeaderId(position - 1);
    }

    /** The adapter's header view (made once) bound for the position and laid out to the list's width. */
    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        if (mHolder == null) {
            mHolder = mAdapter.onCreateHeaderViewHolder(parent);
        }
        mAdapter.onBindHeaderViewHolder(mHolder, position);
        View header = mHolder.itemView;
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0,
                header.getLayoutParams().height);
        header.measure(width, height);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
