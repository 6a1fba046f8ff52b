/*
 * Creates the authorization dialog for a transaction in either a single or a group variant, each
 * built from a DialogConfiguration and tied to the TransactionProcessor it is given.
 */
package org.mimerel;

import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizeDialog;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;

public interface ITxDialogFactory {
    ITransactionAuthorizeDialog createSingleDialog(DialogConfiguration configuration, TransactionProcessor processor);

    ITransactionAuthorizeDialog createGroupDialog(DialogConfiguration configuration, TransactionProcessor processor);
}
