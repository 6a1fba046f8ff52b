package org.galrotor.keyboard.library.keyboard;

import android.content.Context;
import android.widget.ListView;

/**
 * A list inside the keyboard window. That window never takes focus, and a list without window
 * focus does not react to touches as usual, so this one reports having it.
 */
public class WindowFocusListView extends ListView {

    public WindowFocusListView(Context context) {
        super(context);
    }

    @Override
    public boolean hasWindowFocus() {
        return true;
    }
}
