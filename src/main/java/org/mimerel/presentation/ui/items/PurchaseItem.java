/*
 * Base for the items shown in a purchase flow. It holds an id, a name and a long value, and copies
 * the wallet's display and native currencies when it is built. Subclasses supply the display name
 * and may override the confirmation title, which is null by default.
 */
package org.mimerel.presentation.ui.items;

import android.content.Context;

import java.io.Serializable;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;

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
        // With a null wallet both currency fields stay null, so getValueString and
        // getDisplayCurrency depend on a wallet having been given.
        if (wallet != null) {
            mDisplayCurrency = wallet.getDisplayCurrency();
            mWalletCurrency = wallet.getCurrency();
        }
    }

    public String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }

    public String getConfirmationTitle(Context context) {
        return null;
    }

    public String getValueString() {
        // mValue is converted by the display currency's getDoubleValue and formatted with the fiat
        // decimal pattern, then followed by a space and the currency's string form.
        return String.format("%s %s", Currency.FIAT_DECIMAL_FORMAT.format(mDisplayCurrency.getDoubleValue(mValue)), mDisplayCurrency);
    }

    public abstract String getDisplayName();
    public Currency getDisplayCurrency() {
        return mDisplayCurrency;
    }

    public String getId() {
        return mId;
    }
}
