// Stand-in for the host messenger app: the chat screen's root FrameLayout.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class SizeNotifierFrameLayout extends FrameLayout {

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }
}
