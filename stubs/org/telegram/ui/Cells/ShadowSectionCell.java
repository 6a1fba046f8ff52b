// Stand-in for the host messenger app: the grey gap between two sections of a settings list.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

public class ShadowSectionCell extends View {

    public ShadowSectionCell(Context context) {
        super(context);
        setBackgroundColor(0xfff0f0f0);
        setMinimumHeight(AndroidUtilities.dp(12));
    }
}
