/*
 * Lets a gift-card details screen buy one product: buyProduct builds a TransactionProcessor for
 * the item, hands it to the ProcessTransaction use case and runs it, and the processor's callbacks
 * drive the view's progress, success and error displays. initializeView must run first, since it
 * stores the view and the Context that buyProduct and the callbacks use.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;

import org.mimerel.GetGemsLib;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.useCases.online.ProcessTransaction;
import org.mimerel.presentation.interfaces.IGiftCardDetailsPresenterView;
import org.mimerel.presentation.ui.items.ProductPurchaseItem;
import org.mimerel.util.Logger;

public class GiftCardsDetailsPresenter extends Presenter<IGiftCardDetailsPresenterView> {
    private static final String TAG = GiftCardsPresenter.class.getSimpleName();

    ProcessTransaction mProcessTransaction;

    private IGiftCardDetailsPresenterView mView;
    private Context mContext;

    public GiftCardsDetailsPresenter(ProcessTransaction processTransaction) {
        this.mProcessTransaction = processTransaction;
    }

    @Override
    public void initializeView(IGiftCardDetailsPresenterView view) {
        this.mView = view;
        this.mContext = mView.getContext();
    }

    public void buyProduct(ProductPurchaseItem item) {
        // The purchase is priced in the item's display currency, paid from the gem wallet, and
        // sent to a PurchaseDestination built for this item; mContext must already be non-null
        // here because both the Builder and the destination take it.
        TransactionProcessor processor = new TransactionProcessor.Builder(mContext)
                .setTransactionCurrency(item.getDisplayCurrency())
                .setWalletCurrency(GetGemsLib.getInstance().getGemWallet())
                .setDestination(new TransactionProcessor.PurchaseDestination(mContext, item))
                .setCallback(new TransactionProcessor.TransactionCallback() {
                    @Override
                    public void onTransactionStartInProgress(TransactionProcessor transactionProcessor) {
                        mView.needShowProgress();
                    }

                    @Override
                    public void onTransactionSuccess(TransactionProcessor transactionProcessor) {
                        // Progress is hidden on both success and failure, so the indicator shown
                        // at start does not stay up after the transaction ends.
                        mView.needHideProgress();
                        Logger.info(TAG, "on Purchase Success: " + transactionProcessor);
                        mView.showSuccessDialog();
                    }

                    @Override
                    public void onTransactionFailure(TransactionProcessor transactionProcessor, String error) {
                        mView.needHideProgress();
                        mView.needShowErrorAlert(error);
                    }
                }).build();

        // The processor must be set before execute, which runs the transaction the use case holds.
        mProcessTransaction.setTransaction(processor);
        mProcessTransaction.execute();
    }
}
