/*
 * Models a purchasable item with an id, a name, an amount in wallet units, and the currencies
 * taken from a wallet. Subclasses supply the display name, and getValueString formats the amount
 * in the display currency.
 */
package org.mimerel.getgems.entities.items;

import android.content.Context;

import java.io.Serializable;

import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.wallet.Wallet;

public abstract class PurchaseItem implements Serializable {

    String mName;
    long mValue;
    String mId;
    Currency mDisplayCurrency;
    Currency mWalletCurrency;

    public PurchaseItem(String id, String name, long value, Wallet wallet) {
        this.mName = name;
        this.mValue = value;
        this.mId = id;

        // With a null wallet both currencies stay null.
        if (wallet != null) {
            this.mDisplayCurrency = wallet.getDisplayCurrency();
            this.mWalletCurrency = wallet.getCurrency();
        }
    }

    /**
     * Builds a name-only item with an empty id, a value of -1 and no currencies.
     */
    public PurchaseItem(String name) {
        this("", name, -1, null);
    }

    public String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }

    public abstract String getDisplayName();

    /**
     * Null by default; subclasses that show a confirmation override this.
     */
    public String getConfirmationTitle(Context context) {
        return null;
    }

    /**
     * Needs a non-null display currency, so items built by the name-only constructor cannot format
     * a value here.
     */
    public String getValueString() {
        return String.format("%s %s",
                Currency.FIAT_DECIMAL_FORMAT.format(mDisplayCurrency.getDoubleValue(mValue)),
                mDisplayCurrency);
    }

    public Currency getDisplayCurrency() {
        return mDisplayCurrency;
    }

    public Currency getWalletCurrency() {
        return mWalletCurrency;
    }

    public String getId() { return mId; }

}
