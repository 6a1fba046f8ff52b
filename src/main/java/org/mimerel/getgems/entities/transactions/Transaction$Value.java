/*
 * A base amount tied to a currency and a wallet, with formatting. The formatting methods go
 * through getDisplayCurrency, so a subclass that overrides it changes all of that output.
 * Subclasses also change the amount that is displayed and getOriginalAmount.
 */
package org.mimerel.getgems.entities.transactions;

import java.math.BigDecimal;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.wallet.Wallet;

abstract class Value {

    protected BigDecimal amount;
    protected Currency currency;
    protected Wallet wallet;

    public Value(BigDecimal amount, Currency currency, Wallet wallet) {
        this.amount = amount;
        this.currency = currency;
        this.wallet = wallet;
    }

    protected Currency getDisplayCurrency() {
        return currency;
    }

    public Currency getCurrency() {
        return currency;
    }

    protected BigDecimal getOriginalAmount() {
        return amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getAmountString() {
        return getAmountString(amount);
    }

    public String getAmountString(BigDecimal amount) {
        return getDisplayCurrency().format(amount);
    }

    public Wallet getWallet() {
        return wallet;
    }

    public String getValueString() {
        return getValueString(amount);
    }

    /**
     * Produces the formatted number followed by the currency's plural display name, separated by a
     * space.
     */
    public String getValueString(BigDecimal value) {
        return getValueString(
                value,
                getDisplayCurrency());
    }

    public static String getValueString(BigDecimal value, Currency currency) {
        return String.format("%s %s",
                currency.format(value),
                currency.getPluralDisplayName()
        );
    }

    @Override
    public String toString() {
        return getValueString();
    }

    /**
     * Scales the amount by Coin.COIN's value, so 0.0015 becomes 150000. longValue then drops any
     * fraction, and on overflow it keeps only the low-order 64 bits.
     */
    public long getLong() {
        return amount.multiply(java.math.BigDecimal.valueOf(Coin.COIN.getValue())).longValue();
    }
}
