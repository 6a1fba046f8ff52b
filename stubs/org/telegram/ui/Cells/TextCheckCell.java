// Stand-in for the host messenger app: a settings row with a text and a switch.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class TextCheckCell extends LinearLayout {

    private final TextView textView;
    private final Switch checkBox;

    public TextCheckCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(48));
        setPadding(AndroidUtilities.dp(17), 0, AndroidUtilities.dp(17), 0);
        textView = CellText.create(context, 16, 0xff212121);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        checkBox = new Switch(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
        CellText.divider(this, divider);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
