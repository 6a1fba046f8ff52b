/*
 * Sends a transaction to a plain address through the transaction's wallet strategy and builds the
 * confirmation text for it. send logs a request event and asks the strategy to send to the
 * address. On success the transaction notifies the callback and a success event is logged. On
 * failure it logs an error event, maps the error code to a failure state and reports the failure.
 */
package org.mimerel.getgems.entities.transactions;

import android.content.Context;

import org.mimerel.getgems.IDialogCenter;
import org.mimerel.getgems.R;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsErrorEvent;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsRequestEvent;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsSuccessEvent;
import org.mimerel.getgems.entities.wallet.IWalletStrategy;

class AddressDestination extends Transaction.Destination {

    String mAddress;

    public AddressDestination(IDialogCenter dialogCenter, String address) {
        super(dialogCenter);
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public void send(final Transaction transaction, final Transaction.OnSendAssetCallback callback) {
        // The address is read once, so the request, success and error events all name the same
        // recipient.
        final String strAddress = getAddress();

        transaction.logRequestEvent(
                new SendFundsRequestEvent()
                        .originWallet()
                        .recipient(strAddress));

        transaction.getWalletStrategy().sendToAddress(transaction, new IWalletStrategy.SendToAddressCallback() {
            @Override
            public void sendToAddressSuccess() {
                transaction.notifySuccess(
                        callback,
                        new SendFundsSuccessEvent()
                                .originWallet()
                                .recipient(strAddress));
            }

            @Override
            public void sendToAddressFailure(String error) {
                // STATE_FAILED_UNKNOWN is the fallback, and the switch overrides it for known
                // codes. For example, "TX_AMOUNT_LOW" ends as
                // STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL with no error message. An unlisted code
                // keeps the fallback state and stores the raw error as the message.
                transaction.setState("STATE_FAILED_UNKNOWN");

                // This event records the raw error string, not the mapped state, because it is
                // logged before the switch runs.
                transaction.logErrorEvent(new SendFundsErrorEvent()
                        .originWallet()
                        .recipient(strAddress)
                        .error(error));

                // A null error would throw NullPointerException here, because a Java string switch
                // calls hashCode on its value.
                switch (error) {
                    case "NOT_ENOUGH_FUNDS":
                    case "ILLEGAL_MAX_MONEY":
                        transaction.setState("STATE_FAILED_INSUFFICIENT_FUNDS");
                        break;
                    case "ERROR_WITHDRAWING_FUNDS":
                    case "UNDEFINED_ASSET_QUANTITY":
                    case "AUTHENTICATION_FAILED":
                    case "INVALID_LEDGER_INDEX":
                        transaction.setState("STATE_FAILED_WITHDRAWAL_FAILED");
                        transaction.setErrorMessage(error);
                        break;
                    case "TX_AMOUNT_LOW":
                    case "WITHDRAW_AMOUNT_TOO_SMALL":
                        transaction.setState("STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL");
                        break;
                    default:
                        transaction.setErrorMessage(error);
                        break;
                }

                if (callback != null) {
                    callback.onSendAssetFailure(transaction);
                }
            }
        });
    }

    /**
     * Fills AreYouSureSendCurrency with the value's getValueString() and the address. For an
     * ExchangeValue that string also carries the converted amount.
     */
    protected String createConfirmMessage(Context context, Transaction.Value value) {
        return context.getString(R.string.AreYouSureSendCurrency, value.getValueString(), getAddress());
    }

    @Override
    public String toString() {
        return "AddressDestination{" +
                "mAddress='" + mAddress + '\'' +
                '}';
    }
}
