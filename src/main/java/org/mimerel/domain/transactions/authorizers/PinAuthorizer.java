/*
 * Gates a transaction behind a PIN: execute shows the factory's single dialog with a PIN message
 * configuration and waits for a PIN entry. Each entered PIN is compared with the stored PIN
 * through the secured preference singleton; a match reports success and closes the dialog.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.ITxDialogFactory;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.presentation.ui.dialogs.configurations.MessagePinConfig;
import org.mimerel.presentation.ui.dialogs.configurations.PinConfig;

public class PinAuthorizer extends DefaultAuthorizer {
    public PinAuthorizer(Context context, TransactionProcessor transactionProcessor, ITxDialogFactory IDialogCenter) {
        super(context, transactionProcessor, IDialogCenter);
    }

    @Override
    public void execute(final ITransactionAuthorizer.Callback callback) {

        // Final because the PIN handler captures it to trigger the invalid-PIN animation.
        final MessagePinConfig conf = new MessagePinConfig(mContext);
        final ITransactionAuthorizeDialog dialog = mIDialogCenter.createSingleDialog(conf, mTransactionProcessor);
        conf.setCallback(new PinConfig.PinCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPin(PinConfig.PinData pin) {
                if (SecuredPreference.getInstance().isPinCodeMatch(pin.getPin())) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    dialog.dismiss();
                } else {
                    // On mismatch the dialog stays open for another attempt; this code sets no
                    // limit on attempts.
                    conf.animateInvalidPin();
                }
            }

        });
        dialog.show();
    }
}
