package org.mimerel.entities.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class ExchangeRate extends RealmObject {

    @PrimaryKey
    private String id;

    private String fromCurrency;

    private String toCurrency;

    private String exchangeRate;

    public ExchangeRate() {
    }

    public ExchangeRate(String fromCurrency, String toCurrency, String exchangeRate) {
        this.id = getIdFormat(fromCurrency, toCurrency);
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
        this.exchangeRate = exchangeRate;
    }

    public ExchangeRate(String fromCurrency, String toCurrency, double exchangeRate) {
        this(fromCurrency, toCurrency, String.valueOf(exchangeRate));
    }

    public String getFromCurrency() {
        return fromCurrency;
    }

    public void setFromCurrency(String fromCurrency) {
        this.fromCurrency = fromCurrency;
    }

    public String getToCurrency() {
        return toCurrency;
    }

    public void setToCurrency(String toCurrency) {
        this.toCurrency = toCurrency;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private static String getIdFormat(String fromCurrency, String toCurrency) {
        return fromCurrency.toUpperCase() + "_" + toCurrency.toUpperCase();
    }

    /**
     * find the exchange rates from a specific currency to other currencies
     *
     * @param fromCurrency - from which currency to query the exchange rates
     * @return all rates from the specific currency sorted by toCurrency
     */
    public static List<ExchangeRate> find(Realm realm, String fromCurrency) {
        return realm.where(ExchangeRate.class)
                .equalTo("fromCurrency", fromCurrency)
                .findAllSorted("toCurrency");
    }

    /**
     * Find the exchange rate of two specific currencies
     *
     * @param fromCurrency - from which currency to query the exchange rate
     * @param toCurrency   - in which currency to query the exchange rate
     */
    public static ExchangeRate find(Realm realm, String fromCurrency, String toCurrency) {
        String id = getIdFormat(fromCurrency, toCurrency);
        return realm.where(ExchangeRate.class).equalTo("id", id).findFirst();
    }
}
