/*
 * Combines the chosen contact and the entered amount into one request and exposes the user, name,
 * currency and amount through delegating getters.
 */
package org.galrotor.entities;

import java.math.BigDecimal;

import org.galrotor.Currency;
import org.galrotor.interfaces.IUser;

/**
 * A value object that describes a transaction request data from the user
 */
public class TransactionRequest {
    private ContactData mContactData;
    private AmountData mAmountData;

    /**
     * Setters are private, so the static with factory is the only way to fill a request.
     */
    private void setContactData(ContactData contactData) {
        mContactData = contactData;
    }

    private void setAmountData(AmountData amountData) {
        mAmountData = amountData;
    }

    /**
     * If with was given a null ContactData, this method and getDisplayName throw
     * NullPointerException; the amount getters behave the same for a null AmountData.
     */
    public IUser getUser() {
        return mContactData.getUser();
    }

    public String getDisplayName() {
        return getUser().getDisplayName();
    }

    public Currency getCurrency() {
        return mAmountData.getCurrency();
    }

    public BigDecimal getValue() { return mAmountData.getValue(); }

    /**
     * Formatting is delegated to the Currency, with rtl false by default.
     */
    public final String getFormattedValue() {
        return getFormattedValue(false);
    }

    public final String getFormattedValue(boolean rtl) {
        return mAmountData.getCurrency().format(getValue(), rtl);
    }

    @Override
    public String toString() {
        return "TransactionRequest{" +
                "mContactData=" + mContactData +
                ", mAmountData=" + mAmountData +
                '}';
    }

    public static TransactionRequest with(ContactData contactData, AmountData cashData) {
        TransactionRequest transactionRequest = new TransactionRequest();
        transactionRequest.setContactData(contactData);
        transactionRequest.setAmountData(cashData);
        return transactionRequest;
    }

}
