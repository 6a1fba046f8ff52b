/*
 * Pays for a PurchaseItem through the transaction's wallet strategy and builds the confirmation
 * text for it. send logs a request event for the item and calls the strategy's purchase. On
 * success the transaction notifies the callback with a success event. On failure it maps the error
 * code to a failure state, logs an error event carrying that state, and reports to the callback if
 * one is set. The context stored at construction serves the confirmation title;
 * createConfirmMessage formats with the context passed to it.
 */
package org.mimerel.getgems.entities.transactions;

import android.content.Context;

import java.math.BigDecimal;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.IDialogCenter;
import org.mimerel.getgems.R;
import org.mimerel.getgems.analytics.mixpanel.events.PurchaseErrorEvent;
import org.mimerel.getgems.analytics.mixpanel.events.PurchaseRequestEvent;
import org.mimerel.getgems.analytics.mixpanel.events.PurchaseSuccessEvent;
import org.mimerel.getgems.entities.items.PurchaseItem;
import org.mimerel.getgems.entities.wallet.IWalletStrategy;

class PurchaseDestination extends Transaction.Destination {

    PurchaseItem mPurchaseItem;
    private final Context mContext;

    public PurchaseDestination(Context context, IDialogCenter dialogCenter, PurchaseItem purchaseItem) {
        super(dialogCenter);
        mPurchaseItem = purchaseItem;
        mContext = context;
    }

    public String getConfirmationTitle() {
        return mPurchaseItem.getConfirmationTitle(mContext);
    }

    public PurchaseItem getItem() {
        return mPurchaseItem;
    }

    public BigDecimal getAmount() {
        // Divides the item's value by Coin.COIN's value, which is 100,000,000, to express it in
        // whole coins.
        return BigDecimal.valueOf(mPurchaseItem.getValue() / Coin.COIN.getValue());
    }

    @Override
    public void send(final Transaction transaction, final Transaction.OnSendAssetCallback callback) {
        // The item is read once, so the request, success and error events all refer to the same
        // item.
        final PurchaseItem purchaseItem = getItem();

        transaction.logRequestEvent(
                new PurchaseRequestEvent()
                        .item(purchaseItem));

        transaction.getWalletStrategy().purchase(transaction, new IWalletStrategy.PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {
                transaction.notifySuccess(
                        callback,
                        new PurchaseSuccessEvent()
                                .item(purchaseItem));
            }

            @Override
            public void onPurchaseFailure(String error) {
                // The fallback state is set first. Only NOT_ENOUGH_FUNDS maps to insufficient
                // funds here, so ILLEGAL_MAX_MONEY falls to default, which keeps the unknown state
                // and stores the raw error.
                transaction.setState("STATE_FAILED_UNKNOWN");
                switch (error) {
                    case "NOT_ENOUGH_FUNDS":
                        transaction.setState("STATE_FAILED_INSUFFICIENT_FUNDS");
                        break;
                    case "UNDEFINED_ASSET_QUANTITY":
                    case "INVALID_LEDGER_INDEX":
                    case "PRODUCT_NOT_FOUND":
                    case "AUTHENTICATION_FAILED":
                        transaction.setState("STATE_FAILED_INVALID_PARAMS");
                        transaction.setErrorMessage(error);
                        break;
                    case "PRODUCT_NO_CODES":
                        transaction.setState("STATE_FAILED_PURCHASE_QUANTITY_EMPTY");
                        break;
                    default:
                        transaction.setErrorMessage(error);
                        break;
                }

                // This is logged after mapping, so the event carries the state, for example
                // STATE_FAILED_PURCHASE_QUANTITY_EMPTY for PRODUCT_NO_CODES.
                transaction.logErrorEvent(
                        new PurchaseErrorEvent()
                                .item(purchaseItem)
                                .error(transaction.getState()));

                if (callback != null) {
                    callback.onSendAssetFailure(transaction);
                }
            }
        });
    }

    /**
     * The string resource receives the item's confirmation title first and the formatted value
     * second.
     */
    public String createConfirmMessage(Context context, Transaction.Value value) {
        return context.getString(R.string.AreYouSurePurchase, getConfirmationTitle(), value.getValueString());
    }

    @Override
    public String toString() {
        return "PurchaseDestination{" +
                "mPurchaseItem=" + mPurchaseItem.getName() +
                '}';
    }
}
