/*
 * Defines how a strategy runs the money movements of a transaction processor and prices them. Each
 * of the four transaction methods receives the processor that holds the transaction and reports
 * its outcome through TxCallback rather than a return value. Fee calculation works the same way:
 * the caller fills a mutable CalcFeeRequest and receives the fee, or an error text, through
 * FeeCallback. Callers therefore have to wait for the callback before they act on a result.
 */
package org.mimerel.domain.transactions;

import org.mimerel.data.entities.CoinWrapper;

/**
 * Executes the transactions of a {@link TransactionProcessor} and calculates their fees.
 */
public interface ITransactionStrategy {

    // Transaction

    interface TxCallback {
        /**
         * Called when the strategy's transaction completes; onError carries a text description
         * instead of an exception.
         */
        void onSuccess();
        void onError(String error);
    }

    void purchase(TransactionProcessor transactionProcessor, TxCallback callback);

    void sendToRecipient(TransactionProcessor transactionProcessor, TxCallback callback);

    void sendToAddress(TransactionProcessor transactionProcessor, TxCallback callback);

    void sendToRecipients(TransactionProcessor transactionProcessor, TxCallback callback);

    // Fees - Calculate

    interface FeeCallback {
        void onCalcFeeSuccess(CoinWrapper fee);
        void onCalcFeeError(String error);
    }

    /**
     * Mutable request bean. Its first three fields are package-private, so code in this package
     * can also set them directly, while the on-chain flag is reachable only through its setter.
     */
    class CalcFeeRequest {
        public CoinWrapper getTransactionCoin() { return transactionCoin; }

        public int getDestinationCount() { return destinationCount; }

        public boolean isEmptyWallet() { return emptyWallet; }

        CoinWrapper transactionCoin;
        int destinationCount;
        boolean emptyWallet;
        private boolean mIsOnChain;

        public void setTransactionCoin(CoinWrapper transactionCoin) {
            this.transactionCoin = transactionCoin;
        }

        public void setDestinationCount(int destinationCount) {
            this.destinationCount = destinationCount;
        }

        public void setEmptyWallet(boolean emptyWallet) {
            this.emptyWallet = emptyWallet;
        }

        public void setIsOnChain(boolean isOnChain) {
            mIsOnChain = isOnChain;
        }

        public boolean isOnChain() {
            return mIsOnChain;
        }
    }

    /**
     * Reads the request's coin, destination count, empty-wallet and on-chain flags, and replies
     * through the callback.
     */
    void calcFee(CalcFeeRequest calcFeeRequest, FeeCallback callback);
}
