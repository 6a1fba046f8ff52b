// Stand-in for the host messenger app: a profile row with one line of text.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class TextCell extends FrameLayout {

    private final TextView textView;

    public TextCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(48));
        textView = CellText.create(context, 16, 0xff212121);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(AndroidUtilities.dp(71), 0, AndroidUtilities.dp(16), 0);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
