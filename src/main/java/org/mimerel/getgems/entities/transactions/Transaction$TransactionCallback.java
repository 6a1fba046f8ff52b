/*
 * A transaction lifecycle listener with empty default methods, so subclasses override only the
 * events they need.
 */
package org.mimerel.getgems.entities.transactions;

abstract class TransactionCallback {
    public void onTransactionSuccess(Transaction transaction) {
    }

    public void onTransactionFailure(Transaction transaction, String error) {
    }

    public void onTransactionStarted(Transaction transaction) {
    }

    public void onTransactionMessage(Transaction transaction, String message) {
    }
}
