/*
 * PIN dialog with a plain title above the field and no other content. A positive press runs the
 * base validation and delegate handoff, then always closes the dialog.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import org.telegram.messenger.AndroidUtilities;

public class TitlePinCodeDialog extends PinCodeDialog {
    private final String mText;

    public TitlePinCodeDialog(Context context, String text) {
        super(context);
        this.mText = text;
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The wide side padding narrows the four-digit field.
        linearLayout.setPadding(AndroidUtilities.dp(90), 0, AndroidUtilities.dp(90), 0);

        String title = "";

        View pinEditText = createPinEditText(title);

        linearLayout.addView(pinEditText);

        builder.title(mText).customView(linearLayout, false);
    }

    @Override
    protected void onPositiveButtonClick(MaterialDialog dialog) {
        super.onPositiveButtonClick(dialog);
        // This runs even when the PIN was too short or no delegate is set, so the dialog closes
        // after any OK or Done.
        dismiss();
    }
}
