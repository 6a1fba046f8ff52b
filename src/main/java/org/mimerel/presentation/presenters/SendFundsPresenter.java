/*
 * Validates and dispatches a funds transfer to an address. sendFunds rejects a non-positive
 * amount, a gem-wallet amount of one or less, and an empty recipient, showing an error alert and
 * returning for each. Otherwise it builds a TransactionProcessor whose callback shows progress
 * when the transaction starts and hides it on success or failure. The processor is then handed to
 * the ProcessTransaction use case and executed. initializeView must run first, because the checks
 * and the builder use the view and its context.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.useCases.online.ProcessTransaction;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.SendFundsPresenterView;
import org.mimerel.util.Logger;

public class SendFundsPresenter extends Presenter<SendFundsPresenterView> {
    private static final String TAG = SendFundsPresenter.class.getSimpleName();

    private SendFundsPresenterView mView;
    private Context mContext;

    private final ProcessTransaction mProcessTransaction;

    public SendFundsPresenter(ProcessTransaction processTransaction) {
        mProcessTransaction = processTransaction;
    }

    @Override
    public void initializeView(SendFundsPresenterView view) {
        mView = view;
        // The context supplies the error strings and is passed to the transaction builder.
        mContext = view.getContext();
    }

    public void sendFunds(final BigDecimal amount,
                          String recipientAddress,
                          final Currency transactionCurrency,
                          Wallet walletCurrency) {
        Logger.info(TAG, "Sending Funds " + amount);

        // Zero and negative amounts are rejected, e.g. 0 or -5.
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            mView.needShowErrorAlert(mContext.getString(R.string.GemsSendAmountInvalidError));
            return;
        }
        if (walletCurrency instanceof GemWallet) {
            // Gem wallets require more than one unit: 1 and 1.00 are rejected, since compareTo
            // ignores scale, while 1.5 passes.
            if (amount.compareTo(BigDecimal.ONE) <= 0) {
                mView.needShowErrorAlert(mContext.getString(R.string.GemsSendAmountLowGemsError));
                return;
            }
        }

        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(recipientAddress)) {
            mView.needShowErrorAlert(mContext.getString(R.string.GemsNoDestinationAddress));
            return;
        }
        Logger.info(TAG, "Sending Funds Recipient Address '%s', Amount '%s', Transaction Currency '%s', Wallet Currency '%s'",
                recipientAddress, amount, transactionCurrency, walletCurrency.getDisplayCurrency());
        final TransactionProcessor transaction = new TransactionProcessor.Builder(mContext)
                .setAmount(amount)
                .setTransactionCurrency(transactionCurrency)
                .setWalletCurrency(walletCurrency)
                .setDestination(new TransactionProcessor.AddressDestination(recipientAddress))
                .setCallback(new TransactionProcessor.TransactionCallback() {
                    @Override
                    public void onTransactionSuccess(TransactionProcessor transaction) {
                        mView.needHideProgress();
                        mView.showSuccessDialog(transaction);
                    }

                    @Override
                    public void onTransactionFailure(TransactionProcessor transaction, String reason) {
                        mView.needHideProgress();
                        mView.needShowErrorAlert(reason);
                    }

                    @Override
                    public void onTransactionStartInProgress(TransactionProcessor transaction) {
                        mView.needShowProgress();
                    }
                })
                .build();

        // The transaction must be set before execute, because the shared use case instance runs
        // whichever transaction it last received.
        mProcessTransaction.setTransaction(transaction);
        mProcessTransaction.execute();
    }
}
