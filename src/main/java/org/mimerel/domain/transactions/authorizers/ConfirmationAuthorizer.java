/*
 * Gates a transaction behind a single confirm dialog. execute builds a message configuration with
 * a visible positive button labelled GemsOk. It then gets the factory's single dialog for the
 * transaction processor, attaches the click callback and shows the dialog.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.ITxDialogFactory;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.presentation.ui.dialogs.configurations.MessageConfig;

public class ConfirmationAuthorizer extends DefaultAuthorizer {

    public ConfirmationAuthorizer(Context context, TransactionProcessor transactionProcessor, ITxDialogFactory IDialogCenter) {
        super(context, transactionProcessor, IDialogCenter);
    }

    @Override
    public void execute(final Callback callback) {

        MessageConfig conf = new MessageConfig(mContext) {
            @Override
            public boolean hasPositiveButton() {
                return true;
            }

            @Override
            public int getPositiveText() {
                return R.string.GemsOk;
            }
        };
        // Created before the callback is attached because the anonymous handler below captures
        // this final reference to dismiss the dialog.
        final ITransactionAuthorizeDialog dialog = mIDialogCenter.createSingleDialog(conf, mTransactionProcessor);
        conf.setCallback(new DialogConfiguration.Callback<Void>() {
            @Override
            public void onPositiveClick(Void model) {
                // Success is reported before the dialog is dismissed; with a null callback the
                // click only closes the dialog.
                if (callback != null) {
                    callback.onSuccess();
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {

            }
        });

        dialog.show();
    }
}
