/*
 * Builds the analytics event for a send-funds request, with the same currency, asset, amount,
 * origin and recipient keys as the error and success events but no error text; each setter returns
 * this for chaining.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.Currency;

import java.util.Locale;

public class SendFundsRequestEvent extends BaseEvent {

    public SendFundsRequestEvent() {
        super("send_funds_request");
    }

    public SendFundsRequestEvent currencyType(Currency currencyType) {
        // Upper-cases with Locale.ROOT so the value does not change with the device language; a
        // null argument throws NullPointerException.
        put("currency_type", currencyType.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsRequestEvent assetType(Currency assetType) {
        put("asset_type", assetType.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsRequestEvent amount(String amount) {
        // The amount is kept as the caller's string, unparsed.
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

    public SendFundsRequestEvent recipient(String recipient) {
        put("recipient", recipient);
        return this;
    }

    public SendFundsRequestEvent recipientSize(int n) {
        put("number_recipients", n);
        return this;
    }
}
