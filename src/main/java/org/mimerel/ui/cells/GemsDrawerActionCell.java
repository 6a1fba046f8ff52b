/*
 * A fixed-height drawer row that shows one line of text with an optional icon on its left. The
 * constructor builds the single text view once, and setTextAndIcon is the only way to change what
 * it shows, so a cell is reused by calling it again.
 */
package org.mimerel.ui.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

public class GemsDrawerActionCell extends FrameLayout {

    private TextView textView;

    public GemsDrawerActionCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(0xff444444);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // This gap separates the icon from the text; it only has an effect once setTextAndIcon
        // supplies a drawable.
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(26));

        addView(textView);
        // The params are read back after addView because FrameLayout fills in default params
        // there. They are then edited so the text fills the cell, minus 14dp on the left and 16dp
        // on the right.
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.width = LayoutHelper.MATCH_PARENT;
        layoutParams.height = LayoutHelper.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.leftMargin = AndroidUtilities.dp(14);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        textView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 48dp whatever the parent asks, while width keeps the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setTextAndIcon(String text, int resId) {
        textView.setText(text);
        // resId goes into the left drawable slot at its intrinsic size; an id of 0 leaves no icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
