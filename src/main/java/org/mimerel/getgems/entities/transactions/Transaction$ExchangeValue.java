/*
 * A Value entered in one currency but held in the wallet's currency. The constructor divides the
 * entry by the rate between the two currencies and also keeps the entry itself. For example, 50 at
 * a rate of 25 stores 2 as amount. The display methods show the original entry, followed by a
 * figure converted through the wallet's own rate.
 */
package org.mimerel.getgems.entities.transactions;

import java.math.BigDecimal;

import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.wallet.Wallet;

class ExchangeValue extends Transaction.Value {

    private final BigDecimal valueInInitialCurrency;
    private final Currency initialCurrency;

    public ExchangeValue(BigDecimal value, Currency initialCurrency, Wallet wallet) {
        // The division is done in double. A zero rate gives Infinity, and BigDecimal.valueOf then
        // throws NumberFormatException.
        super(
                BigDecimal.valueOf(value.doubleValue() / Wallet.getExchangeRate(wallet.getCurrency(), initialCurrency).doubleValue()),
                initialCurrency,
                wallet
        );

        // The raw entry is kept so that display, getOriginalAmount and toString show what was
        // entered, not the converted amount.
        valueInInitialCurrency = value;
        this.initialCurrency = initialCurrency;
    }

    @Override
    public String getAmountString() {
        return getDisplayCurrency().format(valueInInitialCurrency);
    }

    @Override
    protected Currency getDisplayCurrency() {
        return currency;
    }

    @Override
    protected BigDecimal getOriginalAmount() {
        return valueInInitialCurrency;
    }

    @Override
    public String getValueString() {
        return getValueString(valueInInitialCurrency);
    }

    @Override
    public String getValueString(BigDecimal value) {
        return getValueString(
                value,
                initialCurrency,
                getDisplayCurrency(),
                wallet);
    }

    /**
     * Formats a value in currency, then puts the same value converted into the wallet's display
     * currency in parentheses. initialCurrency only selects the exchange rate.
     */
    public static String getValueString(BigDecimal value, Currency initialCurrency, Currency currency, Wallet wallet) {
        final String converted;
        final BigDecimal exchangeRate = wallet.getExchangeRate(initialCurrency);

        // compareTo ignores scale, so a rate like 0.00 is also treated as zero
        if (exchangeRate.compareTo(java.math.BigDecimal.ZERO) == 0) {
            converted = java.math.BigDecimal.ZERO.toString();
        } else {
            // The quotient keeps 16 significant digits with ROUND_HALF_EVEN, independent of
            // value's scale; 10.00 divided by 3 gives 3.333333333333333.
            converted = wallet.getDisplayCurrency().format(value.divide(exchangeRate, java.math.MathContext.DECIMAL64));
        }

        // The first pair uses the currency parameter's format and plural name; the pair in
        // parentheses uses the wallet's display currency.
        return String.format("%s %s (%s %s)",
                currency.format(value),
                currency.getPluralDisplayName(),
                converted,
                wallet.getDisplayCurrency().getPluralDisplayName()
        );
    }
}
