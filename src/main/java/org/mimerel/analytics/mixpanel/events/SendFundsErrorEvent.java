/*
 * Builds the send_funds_error event with the same transfer details as the request and success
 * events, plus an error message.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;

import java.util.Locale;

public class SendFundsErrorEvent extends BaseEvent {
    public SendFundsErrorEvent() {
        super("send_funds_error");
    }

    /**
     * Upper-cases the currency name with Locale.ROOT so the value does not change with the device
     * language, where a Turkish locale would map i to dotted İ. A null currency or name throws.
     */
    public SendFundsErrorEvent currencyType(Currency currency) {
        put("currency_type", currency.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsErrorEvent assetType(Currency currency) {
        put("asset_type", currency.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsErrorEvent amount(String amount) {
        put("amount", amount);
        return this;
    }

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

    public SendFundsErrorEvent recipient(String idOrAddress) {
        put("recipient", idOrAddress);
        return this;
    }

    /**
     * Stored as an Integer under number_recipients, which getPropertiesBundle copies with putInt.
     */
    public SendFundsErrorEvent recipientSize(int size) {
        put("number_recipients", size);
        return this;
    }

}
