// Stand-in for the host messenger app: a settings row with a text above a smaller value.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class TextDetailSettingsCell extends LinearLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextDetailSettingsCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(64));
        setPadding(AndroidUtilities.dp(17), AndroidUtilities.dp(8), AndroidUtilities.dp(17), AndroidUtilities.dp(8));
        textView = CellText.create(context, 16, 0xff212121);
        addView(textView);
        valueTextView = CellText.create(context, 13, 0xff8a8a8a);
        addView(valueTextView);
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        CellText.divider(this, divider);
    }
}
