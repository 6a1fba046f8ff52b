/*
 * Builds the analytics event recorded when sending funds fails. The constructor fixes the event
 * name, and each setter adds one property under a fixed key and returns the same instance, so
 * setters chain after construction.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.Currency;

import java.util.Locale;

public class SendFundsErrorEvent extends BaseEvent {

    public SendFundsErrorEvent() {
        super("send_funds_error");
    }

    public SendFundsErrorEvent currencyType(Currency currencyType) {
        // Locale.ROOT keeps the upper-casing independent of the device language; a null currency
        // throws NullPointerException here.
        put("currency_type", currencyType.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsErrorEvent assetType(Currency assetType) {
        put("asset_type", assetType.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsErrorEvent amount(String amount) {
        put("amount", amount);
        return this;
    }

    /**
     * originWallet and originChat write the same "origin" key with different values.
     */
    public SendFundsErrorEvent originWallet() {
        put("origin", "wallet");
        return this;
    }

    public SendFundsErrorEvent originChat() {
        put("origin", "chat");
        return this;
    }

    public SendFundsErrorEvent error(String error) {
        put("error", error);
        return this;
    }

    public SendFundsErrorEvent recipient(String recipient) {
        put("recipient", recipient);
        return this;
    }

    public SendFundsErrorEvent recipientSize(int n) {
        // The count is stored as an int, not as a string.
        put("number_recipients", n);
        return this;
    }
}
