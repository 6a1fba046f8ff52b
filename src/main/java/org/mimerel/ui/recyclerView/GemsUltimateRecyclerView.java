/*
 * A subclass with no behaviour of its own: both constructors pass straight to
 * UltimateRecyclerView, and layout inflation uses the one that takes an AttributeSet.
 */
package org.mimerel.ui.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

/**
 * The wallet screen's transaction list, inflated from its layout.
 */
public class GemsUltimateRecyclerView extends UltimateRecyclerView {

    public GemsUltimateRecyclerView(Context context) {
        super(context);
    }

    public GemsUltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
