/*
 * Group counterpart of the confirmation step: execute shows the factory's group dialog built from
 * a plain message configuration, without the button overrides the single confirmation uses, and
 * reports success only when its positive click fires.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.ITxDialogFactory;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.presentation.ui.dialogs.configurations.MessageConfig;

public class DefaultGroupAuthorizer extends DefaultAuthorizer{

    public DefaultGroupAuthorizer(Context context, TransactionProcessor transactionProcessor, ITxDialogFactory IDialogCenter) {
        super(context, transactionProcessor, IDialogCenter);
    }

    @Override
    public void execute(final ITransactionAuthorizer.Callback callback) {
        MessageConfig conf = new MessageConfig(mContext);
        // Created before the callback is attached because the anonymous handler captures this
        // final reference to dismiss the dialog.
        final ITransactionAuthorizeDialog dialog = mIDialogCenter.createGroupDialog(conf, mTransactionProcessor);
        conf.setCallback(new DialogConfiguration.Callback<Void>() {
            @Override
            public void onPositiveClick(Void model) {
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
