// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): an adapter whose custom
// header view, once set, takes adapter position 0 ahead of the subclass's items.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    protected View customHeaderView;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract int getAdapterItemCount();

    public void setCustomHeaderView(View customHeaderView) {
        this.customHeaderView = customHeaderView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Unlike the library's adapter, this stub has no load-more footer, so the count adds only
        // the header row.
        return getAdapterItemCount() + (customHeaderView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return customHeaderView != null && position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_HEADER ? getViewHolder(customHeaderView) : onCreateViewHolder(parent);
    }
}
