/*
 * Confirmation dialog for a transaction. A localized title asks for the PIN, and the message shows
 * the transaction's confirmation text, extended with fee and total lines once the fee is known.
 * The fee request starts in the constructor, and both its success and error paths set the message
 * and call updateMessage.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.LocaleController;

public class TransactionConfirmDialog extends MessagePinCodeDialog {

    private static final String TAG = TransactionConfirmDialog.class.getSimpleName();
    protected final Transaction mTransaction;

    public TransactionConfirmDialog(Context context, final Transaction transaction) {
        super(context);
        final String title = LocaleController.getString("GemsEnterPinToConfirm", R.string.GemsEnterPinToConfirm);
        setTitle(title);
        mTransaction = transaction;
        updateMessageWithFee(transaction);
    }

    /**
     * Returns an empty string when the fee is zero, so only the base message shows. Otherwise it
     * appends a fee line and a total line in the wallet's format and currency. Example: a value of
     * 1000 and a fee of 10 give a fee line for 10 and a total for 1010.
     */
    protected String createFeeText(CoinWrapper fee, Transaction transaction) {
        final String gemNetworkFee = mContext.getString(R.string.GemNetworkFee);
        final String gemsTotal = mContext.getString(R.string.GemsTotal);

        return fee.getValue() == 0 ? "" : String.format("\n\n%s: %s\n%s: %s",
                gemNetworkFee,
                transaction.getWallet().getFormattedValue(CoinWrapper.valueOf(fee.getValue())) + " " + transaction.getWallet().getCurrencyDisplayName(),
                gemsTotal,
                transaction.getWallet().getFormattedValue(CoinWrapper.valueOf(transaction.getLongValue() + fee.getValue())) + " " + transaction.getWallet().getCurrencyDisplayName());
    }

    protected void updateMessageWithFee(final Transaction transaction) {
        // On error the plain confirmation message is used, so the dialog still shows text, just
        // without fee details.
        transaction.calcFee(false, new Transaction.CalcFeeCallback() {
            @Override
            public void onCalcFeeSuccess(CoinWrapper fee) {
                LoggerImpl.info(TAG, "Fee calculated: " + fee);
                final String feeText = createFeeText(fee, transaction);
                TransactionConfirmDialog.this.setMessage(transaction.createConfirmMessage() + feeText);
                TransactionConfirmDialog.this.updateMessage();
            }

            @Override
            public void onCalcFeeError(String error) {
                LoggerImpl.error(TAG, error);
                TransactionConfirmDialog.this.setMessage(transaction.createConfirmMessage());
                TransactionConfirmDialog.this.updateMessage();
            }
        });
    }
}
