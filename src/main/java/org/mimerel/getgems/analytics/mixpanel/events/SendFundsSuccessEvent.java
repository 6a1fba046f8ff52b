/*
 * Builds the analytics event recorded after funds are sent; the constructor fixes the name and
 * each chained setter adds one property, using the same keys as the request event.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.Currency;

import java.util.Locale;

public class SendFundsSuccessEvent extends BaseEvent {

    public SendFundsSuccessEvent() {
        super("send_funds_success");
    }

    public SendFundsSuccessEvent currencyType(Currency currencyType) {
        // Currency names are stored in upper case, converted with Locale.ROOT so the result is the
        // same under any device locale.
        put("currency_type", currencyType.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsSuccessEvent assetType(Currency assetType) {
        put("asset_type", assetType.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsSuccessEvent amount(String amount) {
        put("amount", amount);
        return this;
    }

    public SendFundsSuccessEvent originWallet() {
        put("origin", "wallet");
        return this;
    }

    public SendFundsSuccessEvent originChat() {
        put("origin", "chat");
        return this;
    }

    public SendFundsSuccessEvent recipient(String recipient) {
        put("recipient", recipient);
        return this;
    }

    public SendFundsSuccessEvent recipientSize(int n) {
        // The recipient count is stored as an int under "number_recipients".
        put("number_recipients", n);
        return this;
    }
}
