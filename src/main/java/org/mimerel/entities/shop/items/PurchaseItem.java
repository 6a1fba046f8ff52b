/*
 * Base class for anything shown or bought in the shop: a name, an id, a value in the currency's
 * smallest unit, and the display and wallet currencies taken from a Wallet. Subclasses supply the
 * display name and may override the confirmation title.
 */
package org.mimerel.entities.shop.items;

import java.io.Serializable;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.Currency;

public abstract class PurchaseItem implements Serializable {
    String mName;
    long mValue;
    String mId;
    Currency mDisplayCurrency;
    Currency mWalletCurrency;

    public PurchaseItem(String id, String name, long value, Wallet wallet) {
        mName = name;
        mValue = value;
        mId = id;
        // With a null wallet both currencies stay null.
        if (wallet != null) {
            mDisplayCurrency = wallet.getDisplayCurrency();
            mWalletCurrency = wallet.getCurrency();
        }
    }

    public PurchaseItem(String name) {
        // Name-only items get an empty id, a value of -1 and no currencies, so they are menu
        // entries rather than priced goods.
        this("", name, -1, null);
    }

    public String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }

    public abstract String getDisplayName();

    public String getConfirmationTitle() {
        return null;
    }

    public String getValueString() {
        // Only valid for items built with a wallet. It converts the stored long through the
        // display currency, formats it with the fiat pattern and appends the currency's string
        // form.
        return String.format("%s %s", Currency.FIAT_DECIMAL_FORMAT.format(mDisplayCurrency.getDoubleValue(mValue)), mDisplayCurrency);
    }

    public Currency getDisplayCurrency() {
        return mDisplayCurrency;
    }

    public Currency getWalletCurrency() {
        return mWalletCurrency;
    }

    public String getId() {
        return mId;
    }
}
