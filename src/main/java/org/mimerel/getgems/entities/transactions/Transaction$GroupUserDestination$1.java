/*
 * Handles the wallet strategy's result of sending to a group destination. Success goes to
 * notifySuccess with a chat-origin success event carrying the destination's size. Failure sets a
 * state from the error code, logs an error event with that state and the recipient count, then
 * reports the failure to the callback if one is set.
 */
package org.mimerel.getgems.entities.transactions;

import org.mimerel.getgems.analytics.mixpanel.events.SendFundsErrorEvent;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsSuccessEvent;
import org.mimerel.getgems.entities.wallet.IWalletStrategy;

class Transaction$GroupUserDestination$1 implements IWalletStrategy.SendToRecipientCallback {

    final Transaction.GroupUserDestination destination;
    final Transaction transaction;
    final Transaction.OnSendAssetCallback callback;

    Transaction$GroupUserDestination$1(final Transaction.GroupUserDestination destination, final Transaction transaction, final Transaction.OnSendAssetCallback callback) {
        this.destination = destination;
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    public void sendToRecipientSuccess() {
        this.transaction.notifySuccess(
                this.callback,
                new SendFundsSuccessEvent()
                        .originChat()
                        .recipientSize(this.destination.size())
        );
    }

    @Override
    public void sendToRecipientFailure(final String error) {
        // This is the fallback state; the switch below overrides it for known codes.
        this.transaction.setState("STATE_FAILED_UNKNOWN");

        switch (error) {
            // Placing default first does not change matching, because Java chooses a case by its
            // label, not its position. An unknown code keeps STATE_FAILED_UNKNOWN and stores the
            // raw error. For example, "OWNER_NOT_FOUND" gives the recipient-not-user state with no
            // message.
            default: {
                this.transaction.setErrorMessage(error);
                break;
            }
            case "OWNER_NOT_FOUND":
            case "DESTINATION_TELEGRAM_ID_NOT_FOUND": {
                this.transaction.setState("STATE_FAILED_RECIPIENT_NOT_GEM_USER");
                break;
            }
            case "NOT_ENOUGH_FUNDS":
            case "ILLEGAL_MAX_MONEY": {
                this.transaction.setState("STATE_FAILED_INSUFFICIENT_FUNDS");
                break;
            }
            case "UNDEFINED_ASSET_QUANTITY":
            case "INVALID_LEDGER_INDEX":
            case "AUTHENTICATION_FAILED": {
                this.transaction.setState("STATE_FAILED_INVALID_PARAMS");
                this.transaction.setErrorMessage(error);
                break;
            }
            case "TX_AMOUNT_LOW": {
                this.transaction.setState("STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL");
                break;
            }
        }

        // This is logged after the switch, so the event's error is the mapped state. For example,
        // NOT_ENOUGH_FUNDS is logged as STATE_FAILED_INSUFFICIENT_FUNDS.
        this.transaction.logErrorEvent(
                new SendFundsErrorEvent()
                        .originChat()
                        .error(this.transaction.getState())
                        .recipientSize(this.destination.size())
        );

        if (this.callback != null) {
            this.callback.onSendAssetFailure(this.transaction);
        }
    }
}
