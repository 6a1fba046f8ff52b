// Stand-in for the host messenger app: a settings row with a text and, on the right, a value.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class TextSettingsCell extends LinearLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextSettingsCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(48));
        setPadding(AndroidUtilities.dp(17), 0, AndroidUtilities.dp(17), 0);
        textView = CellText.create(context, 16, 0xff212121);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueTextView = CellText.create(context, 16, 0xff2f8cc9);
        addView(valueTextView);
    }

    public void setText(String text, boolean divider) {
        setTextAndValue(text, null, divider);
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(value == null ? GONE : VISIBLE);
        CellText.divider(this, divider);
    }
}
