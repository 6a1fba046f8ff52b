// Stand-in for the host messenger app: its copy of the support RecyclerView (ViewHolder, Adapter
// and the other member types are the support library's).
package org.telegram.messenger.support.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
