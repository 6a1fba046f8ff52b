/*
 * Authorization step before a transaction; the outcome arrives through the callback, not a return.
 */
package org.mimerel.domain.transactions.authorizers;

public interface ITransactionAuthorizer {
    void execute(Callback callback);

    interface Callback{
        void inProgress();

        void onError(String errorMessage);

        void onSuccess();
    }
}
