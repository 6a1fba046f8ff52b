/*
 * Chooses which PIN dialog authorises a transaction. A single transaction whose valued item is a
 * StickerValuedItem gets StickerTxPinDialog, any other single transaction gets TxPinDialog, and a
 * group transaction gets GroupImagesTxPinDialog. Every dialog returned has auto-dismiss switched
 * on.
 */
package org.mimerel.ui.dialogs;

import org.mimerel.ITxDialogFactory;
import org.mimerel.data.entities.valuedItem.StickerValuedItem;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizeDialog;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.ui.dialogs.pinCode.GroupImagesTxPinDialog;
import org.mimerel.ui.dialogs.pinCode.PinDialog;
import org.mimerel.ui.dialogs.pinCode.StickerTxPinDialog;
import org.mimerel.ui.dialogs.pinCode.TxPinDialog;

public class DialogFactory implements ITxDialogFactory {

    @Override
    public ITransactionAuthorizeDialog createSingleDialog(DialogConfiguration configuration, TransactionProcessor transactionProcessor) {
        PinDialog dialog;

        // A null valued item fails this test and falls through to TxPinDialog.
        if (transactionProcessor.getValuedItem() != null
                && transactionProcessor.getValuedItem() instanceof StickerValuedItem) {
            dialog = new StickerTxPinDialog(configuration, transactionProcessor);
        } else {
            dialog = new TxPinDialog(configuration, transactionProcessor);
        }
        // Auto-dismiss is set once here, after the branch, so it covers both dialog types.
        dialog.setAutoDismiss(true);
        return dialog;
    }

    @Override
    public ITransactionAuthorizeDialog createGroupDialog(DialogConfiguration configuration, TransactionProcessor transactionProcessor) {
        GroupImagesTxPinDialog dialog = new GroupImagesTxPinDialog(configuration, transactionProcessor);
        dialog.setAutoDismiss(true);
        return dialog;
    }
}
