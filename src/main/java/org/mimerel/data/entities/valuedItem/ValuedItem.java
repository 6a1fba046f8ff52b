/*
 * Pairs a name and a fixed BigDecimal amount with a currency, and formats that amount through
 * TransactionProcessor's gem or exchange helpers.
 */
package org.mimerel.data.entities.valuedItem;

import java.math.BigDecimal;

import org.mimerel.IValuedItem;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.TransactionProcessor;

public class ValuedItem implements IValuedItem {
    private final BigDecimal mValue;
    private String mName;
    private final Currency mCurrency;

    public ValuedItem(String name, double value, Currency currency) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 is held as 0.1 rather than as
        // its full binary expansion.
        mValue = BigDecimal.valueOf(value);
        mCurrency = currency;
        mName = name;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public BigDecimal getValue() {
        return mValue;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * A GEM amount ignores the wallet; any other currency is formatted by ExchangeValue with the
     * item's currency as both source and target, plus the wallet.
     */
    public String getValueString(Wallet wallet) {
        return mCurrency == Currency.GEM ?
                TransactionProcessor.GemValue.getValueString(mValue, mCurrency) :
                TransactionProcessor.ExchangeValue.getValueString(mValue, mCurrency, mCurrency, wallet);
    }

}
