/*
 * Extends the PIN dialog so its message is the transaction's confirmation text. The constructor
 * starts an asynchronous fee calculation. On success, network-fee and total lines are appended
 * when the destination count is positive; on error, only the confirmation text is used. Both paths
 * then set and refresh the message.
 */
package org.mimerel.ui.dialogs.pinCode;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.util.Logger;

public class TxPinDialog extends MessagePinDialog {
    private static final String TAG = TxPinDialog.class.getSimpleName();

    protected final TransactionProcessor mTransactionProcessor;

    public TxPinDialog(DialogConfiguration dialogConfiguration, TransactionProcessor transactionProcessor){
        super(dialogConfiguration);
        mTransactionProcessor = transactionProcessor;
        updateMessageWithFee(transactionProcessor);
    }

    /**
     * For a fee of 1000 on a total of 50000, this returns a blank line followed by "NetworkFee:
     * <1000> <currency>" and "Total: <51000> <currency>", with the amounts formatted by the
     * wallet. A zero fee returns an empty string.
     */
    protected String createFeeText(CoinWrapper fee, TransactionProcessor transactionProcessor){
        String networkFee = mContext.getString(R.string.GemNetworkFee);
        String total = mContext.getString(R.string.GemsTotal);

        Wallet wallet = transactionProcessor.getWallet();
        String currency = wallet.getCurrencyDisplayName();
        String feeFormatted = wallet.getFormattedValue(CoinWrapper.valueOf(fee.getValue()));
        // The total shown is the processor's total plus the fee, both as long values.
        String totalFormatted = wallet.getFormattedValue(CoinWrapper.valueOf(transactionProcessor.getTotalLongValue() + fee.getValue()));

        return fee.getValue() == 0 ? "" :
                String.format("\n\n%s: %s\n%s: %s", networkFee, String.format("%s %s", feeFormatted, currency), total, String.format("%s %s", totalFormatted, currency));
    }

    protected void updateMessageWithFee(final TransactionProcessor transactionProcessor){
        transactionProcessor.calcFee(false, new TransactionProcessor.CalcFeeCallback() {
            @Override
            public void onCalcFeeSuccess(CoinWrapper fee) {
                Logger.info(TAG, "Fee calculated: " + fee);
                // With no destinations counted, only the confirmation text is shown, even when a
                // fee was computed.
                String feeText = transactionProcessor.getDestination().getCount() > 0 ? createFeeText(fee, transactionProcessor) : "";

                setMessage(transactionProcessor.createConfirmMessage() + feeText);
                updateMessage();
            }

            @Override
            public void onCalcFeeError(String error) {
                // The dialog still gets its confirmation message; only the fee lines are left out.
                Logger.error(TAG, error);
                setMessage(transactionProcessor.createConfirmMessage());
                updateMessage();
            }
        });
    }
}
