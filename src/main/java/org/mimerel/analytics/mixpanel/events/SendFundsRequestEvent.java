/*
 * Builds the send_funds_request event for a transfer about to be made: currency and asset names,
 * amount, origin, recipient and recipient count.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;

import java.util.Locale;

public class SendFundsRequestEvent extends BaseEvent {

    public SendFundsRequestEvent() {
        super("send_funds_request");
    }



    /**
     * Both currency setters take the Currency name and upper-case it with Locale.ROOT, so the
     * result is the same under every device locale.
     */
    public SendFundsRequestEvent currencyType(Currency currency) {
        put("currency_type", currency.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsRequestEvent assetType(Currency currency) {
        put("asset_type", currency.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    /**
     * The amount is kept as a String, so getPropertiesBundle stores it with putString exactly as
     * given.
     */
    public SendFundsRequestEvent amount(String amount) {
        put("amount", amount);
        return this;
    }

    public SendFundsRequestEvent originWallet() {
        put("origin", "wallet");
        return this;
    }

    public SendFundsRequestEvent originChat() {
        put("origin", "chat");
        return this;
    }

    /**
     * A later call replaces the earlier recipient, so only one recipient is recorded even when
     * number_recipients is larger.
     */
    public SendFundsRequestEvent recipient(String id) {
        put("recipient", id);
        return this;
    }

    public SendFundsRequestEvent recipientSize(int size) {
        put("number_recipients", size);
        return this;
    }

}
