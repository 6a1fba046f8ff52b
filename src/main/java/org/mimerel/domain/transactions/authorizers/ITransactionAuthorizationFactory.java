/*
 * Chooses which authorizer a transaction needs, given the caller's context and the transaction
 * processor.
 */
package org.mimerel.domain.transactions.authorizers;

import android.content.Context;

import org.mimerel.domain.transactions.TransactionProcessor;

public interface ITransactionAuthorizationFactory {
    ITransactionAuthorizer create(Context context, TransactionProcessor transactionProcessor);
}
