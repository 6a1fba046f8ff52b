/*
 * Holds a named amount in one currency and turns it into display text, using the GEM formatter for
 * GEM and the exchange formatter for every other currency.
 */
package org.mimerel.entities.valuedItem;

import java.math.BigDecimal;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.Currency;

public class ValuedItem {

    private final BigDecimal mValue;
    private final Currency mCurrency;
    private String mName;

    public ValuedItem(String name, double value, Currency currency) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 is stored as 0.1.
        mValue = BigDecimal.valueOf(value);
        mCurrency = currency;
        mName = name;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    public String getValueString(Wallet wallet) {
        return mCurrency == Currency.GEM
                ? Transaction.GemValue.getValueString(mValue, mCurrency) :
                Transaction.ExchangeValue.getValueString(mValue, mCurrency, mCurrency, wallet);
    }
}
