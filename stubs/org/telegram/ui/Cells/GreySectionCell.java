// Stand-in for the host messenger app: a grey section title in a contact list.
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class GreySectionCell extends FrameLayout {

    private final TextView textView;

    public GreySectionCell(Context context) {
        super(context);
        setBackgroundColor(0xfff2f2f2);
        textView = CellText.create(context, 14, 0xff8a8a8a);
        textView.setSingleLine(false);
        textView.setPadding(AndroidUtilities.dp(17), AndroidUtilities.dp(8), AndroidUtilities.dp(17), AndroidUtilities.dp(8));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
