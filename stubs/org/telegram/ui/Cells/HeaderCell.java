// Stand-in for the host messenger app: a blue section title in a settings list.
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class HeaderCell extends FrameLayout {

    private final TextView textView;

    public HeaderCell(Context context) {
        super(context);
        textView = CellText.create(context, 15, 0xff3e90cf);
        textView.setSingleLine(false);
        textView.setPadding(AndroidUtilities.dp(17), AndroidUtilities.dp(15), AndroidUtilities.dp(17), AndroidUtilities.dp(10));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
