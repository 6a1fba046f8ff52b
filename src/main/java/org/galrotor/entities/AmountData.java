/*
 * Holds an amount and its Currency, both set only in the constructor, as one Data item of user
 * input; TransactionRequest reads both parts to report and format the value.
 */
package org.galrotor.entities;

import java.math.BigDecimal;

import org.galrotor.Currency;

public class AmountData implements Data {
    private BigDecimal mValue;
    private Currency mCurrency;

    public AmountData(BigDecimal value, Currency currency) {
        mValue = value;
        mCurrency = currency;
    }

    public BigDecimal getValue() { return mValue; }

    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public String toString() {
        return "AmountData{" +
                "mValue=" + mValue +
                ", mCurrency=" + mCurrency +
                '}';
    }
}
