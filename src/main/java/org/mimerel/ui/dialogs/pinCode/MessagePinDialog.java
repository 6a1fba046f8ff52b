/*
 * Builds a PIN dialog body as a vertical layout: the title view from createTitleView, an optional
 * centred message, and a Cancel button when the configuration asks for a negative button.
 * Subclasses change mMessage and call updateMessage to refresh what is shown.
 */
package org.mimerel.ui.dialogs.pinCode;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.util.Utils;

public class MessagePinDialog extends PinDialog {
    protected TextView mMessageTextView;
    protected String mMessage;
    private boolean mNoMessage;

    public MessagePinDialog(DialogConfiguration configuration, String message) {
        super(configuration);
        mMessage = message;
    }

    public MessagePinDialog(DialogConfiguration configuration) {
        this(configuration, null);
    }

    /**
     * Only stores the text. It reaches the screen when initBuilder builds the view or when
     * updateMessage runs.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Must be called before initBuilder runs to keep the message out of the layout.
     */
    public void setNoMessage(boolean noMessage) {
        mNoMessage = noMessage;
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        View pinLayout = createTitleView();
        layout.addView(pinLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pinLayout.getLayoutParams();
        params.topMargin = Utils.dp(15);

        // The view is created even when no message is shown, so subclasses and updateMessage get a
        // non-null view that simply is not in the layout.
        mMessageTextView = new TextView(mContext);
        if (!mNoMessage) {
            layout.addView(mMessageTextView);
            mMessageTextView.setGravity(Gravity.CENTER);
            mMessageTextView.setTextSize(16);
            mMessageTextView.setText(mMessage);
            mMessageTextView.setPadding(Utils.dp(30), 0, Utils.dp(30), 0);
        }

        if (mDialogConfiguration.hasNegativeButton()) {
            builder.negativeText(mContext.getString(org.telegram.messenger.R.string.Cancel))
                    .negativeColor(mContext.getResources().getColor(R.color.pressed_gems));
        }

        builder.customView(layout, false);
    }

    protected void updateMessage() {
        // The null check covers calls made before initBuilder has created the view.
        if (mMessageTextView != null)
            mMessageTextView.setText(mMessage);
    }
}
