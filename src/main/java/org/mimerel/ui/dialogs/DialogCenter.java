/*
 * Builds dialogs on request without keeping any state, so each call returns a new instance. The
 * transaction overloads pick a confirmation dialog class from the transaction's valued item or
 * from whether the target is a group.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.valuedItem.StickerValuedItem;
import org.mimerel.getgems.R;
import org.telegram.android.LocaleController;

public class DialogCenter {

    public BtcFirstReceiveOneTimeDialog getBtcFirstReceiveDialog() {
        return new BtcFirstReceiveOneTimeDialog();
    }

    public FirstLaunchTutorialOneTimeDialog getFirstLaunchTutorialDialog() {
        return new FirstLaunchTutorialOneTimeDialog();
    }


    public PinCodeDialog createResetPassphrasePinDialog(Context context) {
        // This title is read through the Context's resources, while the other PIN dialogs get
        // theirs from LocaleController.
        String title = context.getString(R.string.GemsResetPassphraseEnterOldPin);
        return new TitlePinCodeDialog(context, title).setCancelable(true);
    }

    public PinCodeDialog createDefaultConfirmByPinDialog(Context context, String message) {
        String title = LocaleController.getString("GemsEnterPinToConfirm", R.string.GemsEnterPinToConfirm);
        // A null message selects the title-only constructor, which marks the dialog as having no
        // message so no message text view is added.
        if (message == null) {
            return new MessagePinCodeDialog(context, title);
        } else {
            return new MessagePinCodeDialog(context, title, message);
        }
    }

    public PinCodeDialog createDefaultConfirmByPinDialog(Context context, Transaction transaction) {
        // Only sticker valued items get the sticker dialog; any other item, or no item, falls back
        // to the plain transaction dialog.
        if (transaction.getValuedItem() != null && transaction.getValuedItem() instanceof StickerValuedItem) {
            return new StickerTransactionConfirmDialog(context, transaction);
        }
        return new TransactionConfirmDialog(context, transaction);
    }

    public PinCodeDialog createGroupConfirmByPinDialog(Context context, Transaction transaction) {
        return new GroupTransactionConfirmDialog(context, transaction);
    }

    public PinCodeDialog createImageGroupConfirmByPinDialog(Context context, Transaction transaction) {
        return new GroupImagesTransactionConfirmDialog(context, transaction);
    }
}
