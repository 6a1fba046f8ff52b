// Stand-in for the host messenger app: a profile row with a value above a smaller label.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class TextDetailCell extends LinearLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextDetailCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(64));
        setPadding(AndroidUtilities.dp(71), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        textView = CellText.create(context, 16, 0xff212121);
        addView(textView);
        valueTextView = CellText.create(context, 13, 0xff8a8a8a);
        addView(valueTextView);
    }

    public void setTextAndValue(String text, String value) {
        textView.setText(text);
        valueTextView.setText(value);
    }
}
