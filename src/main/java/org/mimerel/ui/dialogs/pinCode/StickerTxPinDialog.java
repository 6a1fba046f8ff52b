/*
 * Shows the transaction PIN dialog with a preview of the sticker being sent. The constructor takes
 * the sticker document from the processor's valued item, and the parent constructor starts the fee
 * calculation that fills the message. initBuilder stacks the PIN title view, the sticker and the
 * message text in one vertical, horizontally centred column, then adds a Cancel button and sets
 * the column as the custom view.
 */
package org.mimerel.ui.dialogs.pinCode;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.data.entities.valuedItem.StickerValuedItem;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.StickerCell;
import org.telegram.ui.Components.LayoutHelper;

public class StickerTxPinDialog extends TxPinDialog {
    private static final String TAG = StickerTxPinDialog.class.getSimpleName();

    private final TLRPC.Document mDocument;

    public StickerTxPinDialog(DialogConfiguration dialogConfiguration, TransactionProcessor transactionProcessor) {
        super(dialogConfiguration, transactionProcessor);
        // The processor's valued item must be a StickerValuedItem; any other type throws
        // ClassCastException here.
        StickerValuedItem valuedItem = (StickerValuedItem) transactionProcessor.getValuedItem();
        mDocument = (TLRPC.Document) valuedItem.getDocument();
    }

    @Override
    protected void initBuilder(final MaterialDialog.Builder builder) {

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // init title view
        View view = createTitleView();
        linearLayout.addView(view);
        // The cast relies on addView having just given the view default LinearLayout.LayoutParams,
        // so it must come after addView.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = AndroidUtilities.dp(15);

        // init sticker view
        StickerCell stickerCell = new StickerCell(mContext);
        stickerCell.setSticker(mDocument, -2);
        linearLayout.addView(stickerCell, LayoutHelper.createFrame(50, 50, Gravity.CENTER));

        // init text view
        mMessageTextView = new TextView(mContext);
        linearLayout.addView(mMessageTextView);
        mMessageTextView.setGravity(Gravity.CENTER);
        mMessageTextView.setTextSize(16);
        // Uses the message value current when the dialog is built.
        mMessageTextView.setText(mMessage);
        mMessageTextView.setPadding(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(30), 0);

        // Cancel goes through onNegativeButtonClick, so it is ignored while progress is shown. The
        // false leaves the custom view unwrapped by a scroll view.
        builder.negativeText(LocaleController.getString("Cancel", org.telegram.messenger.R.string.Cancel))
                .negativeColor(mContext.getResources().getColor(R.color.pressed_gems))
                .customView(linearLayout, false);
    }
}
