// Stand-in for the host messenger app: the ListView of its alphabetic contact lists.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LetterSectionsListView extends ListView {

    public LetterSectionsListView(Context context) {
        super(context);
    }

    public LetterSectionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
