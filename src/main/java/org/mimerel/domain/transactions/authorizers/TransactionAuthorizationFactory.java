/*
 * Picks the authorization step for a transaction from the wallet type, the stored PIN settings and
 * the destination kind. A PIN requirement overrides everything else: group destinations get the
 * PIN group gate, all others the single PIN gate. Without a PIN, group destinations get a plain
 * group confirmation, address and non-sticker purchase destinations get a confirm dialog, and
 * anything else is approved without a dialog.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.ITxDialogFactory;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;

public class TransactionAuthorizationFactory implements ITransactionAuthorizationFactory{

    /**
     * Dialog factory handed to every authorizer created here.
     */
    ITxDialogFactory mIDialogCenter;

    public TransactionAuthorizationFactory(ITxDialogFactory dialogCenter){
        mIDialogCenter = dialogCenter;
    }

    @Override
    public ITransactionAuthorizer create(Context context, TransactionProcessor transactionProcessor) {
        boolean isPin = false;

        // A PIN applies only when the setting for the wallet's own currency is on; for example, a
        // BTC PIN with a GemWallet leaves isPin false, and a wallet of neither type never needs a
        // PIN.
        if ((GeneralPreferences.getInstance().hasBtcTxPinCode()
                && transactionProcessor.getWallet() instanceof BtcWallet)
                || (GeneralPreferences.getInstance().hasGemTxPinCode()
                && transactionProcessor.getWallet() instanceof GemWallet)) {
            isPin =true;
        }

        TransactionProcessor.Destination dst = transactionProcessor.getDestination();

        boolean isAddressDest = dst instanceof TransactionProcessor.AddressDestination;

        // Purchases of anything other than stickers
        boolean isPurchaseDest = dst instanceof TransactionProcessor.PurchaseDestination
                && !(((TransactionProcessor.PurchaseDestination) dst).getItem() instanceof StickerPurchaseItem);

        boolean isGroupDest = dst instanceof TransactionProcessor.GroupUserDestination;


        // Example: no PIN and a sticker purchase destination falls through every check to
        // createDefault, so it completes without any dialog; the same sticker purchase with the
        // matching PIN set gets createPin.
        return isPin ? (isGroupDest ? createPinGroup(context, transactionProcessor) : createPin(context, transactionProcessor))
                : (isGroupDest ? createDefaultGroup(context, transactionProcessor) : (isAddressDest ? createConfirmation(context, transactionProcessor) : (isPurchaseDest ? createConfirmation(context, transactionProcessor) : createDefault(context, transactionProcessor))));
    }

    private ConfirmationAuthorizer createConfirmation(Context context, TransactionProcessor transactionProcessor) {
        return new ConfirmationAuthorizer(context, transactionProcessor, mIDialogCenter);
    }

    private DefaultAuthorizer createDefault(Context context, TransactionProcessor transactionProcessor) {
        return new DefaultAuthorizer(context, transactionProcessor, mIDialogCenter);
    }

    private PinAuthorizer createPin(Context context, TransactionProcessor transactionProcessor) {
        return new PinAuthorizer(context, transactionProcessor, mIDialogCenter);
    }

    private DefaultGroupAuthorizer createDefaultGroup(Context context, TransactionProcessor transactionProcessor) {
        return new DefaultGroupAuthorizer(context, transactionProcessor, mIDialogCenter);

    }

    private PinGroupAuthorizer createPinGroup(Context context, TransactionProcessor transactionProcessor) {
        return new PinGroupAuthorizer(context, transactionProcessor, mIDialogCenter);

    }

}
