/*
 * PIN gate for group transfers: it overrides execute entirely, so the parent's confirm-only group
 * dialog is never shown, and instead opens the factory's group dialog with a PIN message
 * configuration. Each entered PIN is checked against the stored PIN from the secured preference
 * singleton.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.ITxDialogFactory;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.presentation.ui.dialogs.configurations.MessagePinConfig;
import org.mimerel.presentation.ui.dialogs.configurations.PinConfig;

public class PinGroupAuthorizer extends DefaultGroupAuthorizer {
     public PinGroupAuthorizer(Context context, TransactionProcessor transactionProcessor, ITxDialogFactory IDialogCenter) {
        super(context, transactionProcessor, IDialogCenter);
    }

    @Override
    public void execute(final Callback callback) {

        final MessagePinConfig conf = new MessagePinConfig(mContext);
        final ITransactionAuthorizeDialog dialog = mIDialogCenter.createGroupDialog(conf, mTransactionProcessor);

        conf.setCallback(new PinConfig.PinCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPin(PinConfig.PinData pin) {
                // A match reports success, when a callback exists, and then dismisses; a mismatch
                // leaves the dialog open and animates the invalid PIN, allowing unlimited retries
                // here.
                if (SecuredPreference.getInstance().isPinCodeMatch(pin.getPin())) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    dialog.dismiss();
                } else {
                    conf.animateInvalidPin();
                }
            }

        });
        dialog.show();
    }
}
