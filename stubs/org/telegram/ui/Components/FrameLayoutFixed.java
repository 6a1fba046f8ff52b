// Stand-in for the host messenger app: a plain FrameLayout.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameLayoutFixed extends FrameLayout {

    public FrameLayoutFixed(Context context) {
        super(context);
    }
}
