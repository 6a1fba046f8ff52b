// Stand-in for the host messenger app: the ListView of its sectioned lists.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SectionsListView extends ListView {

    public SectionsListView(Context context) {
        super(context);
    }

    public SectionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
