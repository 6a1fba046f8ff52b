/*
 * Passes a wallet strategy's fee result, either a CoinWrapper or an error string, on to a
 * Transaction.CalcFeeCallback. Both outcomes are dropped when that callback is null.
 */
package org.mimerel.getgems.entities.transactions;

import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.wallet.IWalletStrategy;

class Transaction$2 implements IWalletStrategy.CalcFeeCallback {

    final Transaction transaction;
    final Transaction.CalcFeeCallback callback;

    Transaction$2(Transaction transaction, Transaction.CalcFeeCallback callback) {
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    public void onCalcFeeSuccess(CoinWrapper wrapper) {
        if (callback != null) {
            callback.onCalcFeeSuccess(wrapper);
        }
    }

    @Override
    public void onCalcFeeError(String error) {
        if (callback != null) {
            callback.onCalcFeeError(error);
        }
    }
}
