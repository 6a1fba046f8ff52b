/*
 * View contract that reports a finished send by passing its TransactionProcessor to a success
 * dialog.
 */
package org.mimerel.presentation.interfaces;

import org.mimerel.domain.transactions.TransactionProcessor;

public interface SendFundsPresenterView extends IPresenterView {
    void showSuccessDialog(TransactionProcessor transactionProcessor);
}
