/*
 * Base authorizer holding the context, transaction processor and dialog factory that subclasses
 * use; on its own it approves immediately, calling onSuccess synchronously inside execute with no
 * dialog.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.ITxDialogFactory;
import org.mimerel.domain.transactions.TransactionProcessor;

public class DefaultAuthorizer implements ITransactionAuthorizer {

    final Context mContext;
    final TransactionProcessor mTransactionProcessor;
    final ITxDialogFactory mIDialogCenter;

    public DefaultAuthorizer(Context context, TransactionProcessor transactionProcessor, ITxDialogFactory IDialogCenter) {
        mIDialogCenter = IDialogCenter;
        mContext = context;
        mTransactionProcessor = transactionProcessor;
    }

    @Override
    public void execute(final ITransactionAuthorizer.Callback callback) {
        // A null callback makes execute a no-op.
        if (callback != null) {
            callback.onSuccess();
        }
    }

}
