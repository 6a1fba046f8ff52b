/*
 * Builds the send_funds_success event with the transfer details plus a type of tip, single or
 * group. Its getters let callers read those values back after the event is built.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;

import java.util.Locale;

public class SendFundsSuccessEvent extends BaseEvent {

    public SendFundsSuccessEvent() {
        super("send_funds_success");
    }

    public SendFundsSuccessEvent currencyType(Currency currency) {
        put("currency_type", currency.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public SendFundsSuccessEvent assetType(Currency currency) {
        put("asset_type", currency.getName().toUpperCase(Locale.ROOT));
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

    public SendFundsSuccessEvent recipient(String idOrAddress) {
        put("recipient", idOrAddress);
        return this;
    }

    public SendFundsSuccessEvent recipientSize(int size) {
        put("number_recipients", size);
        return this;
    }

    public String getAssetType() {
        return (String) mProperties.get("asset_type");
    }

    /**
     * Unlike getAssetType, this goes through String.valueOf, so an unset value gives the text
     * "null" rather than null.
     */
    public String getCurrencyType() {
        return String.valueOf(mProperties.get("currency_type"));
    }

    /**
     * true gives tip and false gives single; putIsGroup writes the same type key, so whichever
     * runs last decides.
     */
    public BaseEvent putIsTip(boolean isTip) {
        put("type", isTip ? "tip" : "single");
        return this;
    }

    public BaseEvent putIsGroup() {
        put("type", "group");
        return this;
    }

    /**
     * Returns null until putIsTip or putIsGroup has run.
     */
    public String getType() {
        return (String) mProperties.get("type");
    }
}
