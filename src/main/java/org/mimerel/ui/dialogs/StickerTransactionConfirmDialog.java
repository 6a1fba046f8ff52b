/*
 * Transaction confirmation dialog for sticker transactions. It shows a PIN field above a small
 * sticker preview and the confirmation message, with Cancel and OK buttons. The sticker document
 * is read from the transaction in the constructor and drawn only when show() calls initBuilder.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.valuedItem.StickerValuedItem;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.Cells.StickerCell;
import org.telegram.ui.Components.LayoutHelper;

public class StickerTransactionConfirmDialog extends TransactionConfirmDialog {

    private static final String TAG = StickerTransactionConfirmDialog.class.getSimpleName();

    private final TLRPC.Document mDocument;

    public StickerTransactionConfirmDialog(Context context, Transaction transaction) {
        super(context, transaction);
        // The transaction's valued item must be a StickerValuedItem, or this cast throws
        // ClassCastException.
        final StickerValuedItem item = (StickerValuedItem) transaction.getValuedItem();
        this.mDocument = item.getDocument();
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View pinEditText = createPinEditText(mTitle);
        linearLayout.addView(pinEditText);
        // addView without params gives the child LinearLayout.LayoutParams, so this cast holds.
        // Changing topMargin afterwards takes effect at the next layout.
        LinearLayout.LayoutParams layoutParamsEdit = (LinearLayout.LayoutParams)pinEditText.getLayoutParams();
        layoutParamsEdit.topMargin = AndroidUtilities.dp(15);

        StickerCell stickerCell = new StickerCell(mContext);
        stickerCell.setSticker(mDocument, -2);
        linearLayout.addView(stickerCell, LayoutHelper.createFrame(50, 50, Gravity.CENTER));

        // The view is stored in the inherited mMessageTextView field rather than a local, so other
        // inherited methods can reach it. It starts with whatever mMessage holds at this point.
        mMessageTextView = new TextView(mContext);
        linearLayout.addView(mMessageTextView);
        mMessageTextView.setGravity(Gravity.CENTER);
        mMessageTextView.setTextSize(16);
        mMessageTextView.setText(mMessage);
        mMessageTextView.setPadding(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(30), 0);

        // Adds the Cancel button, which the base's busy-aware onNegativeButtonClick handles. The
        // content is not wrapped in a scroll view.
        builder.negativeText(LocaleController.getString("Cancel", R.string.Cancel))
                .negativeColor(mContext.getResources().getColor(R.color.pressed_gems))
                .customView(linearLayout, false);
    }
}
