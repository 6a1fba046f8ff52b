/*
 * A base wallet that holds an address, a balance in long units and a currency, and converts
 * between those units, decimal values and formatted text. Formatting flows from the balance
 * through getDoubleValue into a DecimalFormat. Subclasses change the scale by overriding
 * getDoubleValue, getDisplayCurrency and toLongValue. Exchange rates and fiat currency lists come
 * from an IExchangeRateProvider, which must be set with setExchangeCache before getExchangeRate,
 * getMainExchangeRate or getFiatCurrencies run.
 */
package org.mimerel.data.entities.wallets;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.mimerel.IExchangeRateProvider;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.ExchangeRate;

import rx.Observable;
import rx.functions.Func1;

public class Wallet implements Serializable {

    private String mAddress;
    private CoinWrapper mBalance;
    private Currency mCurrency;
    private IExchangeRateProvider mExchangeCache;

    public Wallet(Currency currency) {
        mCurrency = currency;
        // Starts with a fresh CoinWrapper so getBalance is non-null before setBalance is called.
        mBalance = new CoinWrapper();
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Plain address by default; the subclasses wrap it in a URI.
     */
    public String getQRUriString() {
        return getAddress();
    }

    public Currency getCurrency(){
        return mCurrency;
    }

    public Currency getDisplayCurrency() {
        return mCurrency;
    }

    public void setBalance(CoinWrapper balance) {
        mBalance = balance;
    }

    public CoinWrapper getBalance() {
        return mBalance;
    }

    public int getColor() {
        return mCurrency.getColor();
    }

    /**
     * Hook that BtcWallet rescales; the base version returns the provider rate unchanged.
     */
    public BigDecimal getExchangeRate(Currency to) {
        return getMainExchangeRate(to);
    }


    public BigDecimal getMainExchangeRate(Currency to) {
        BigDecimal rate = mExchangeCache.get(this, to);
        // A missing rate becomes zero rather than null, so callers never receive null from here.
        if (rate == null)
            rate = new BigDecimal(0);

        return rate;
    }



    @Override
    public String toString() {
        return "Wallet{" +
                "currency=" + mCurrency.getName() +
                ", balance=" + mBalance +
                ", address='" + mAddress + '\'' +
                '}';
    }

    public String getCurrencyName() {
        return mCurrency.getName();
    }

    public String getCurrencyDisplayName() {
        return getDisplayCurrency().getPluralDisplayName();
    }

    public String getFormattedValue(DecimalFormat format) {
        return getFormattedValue(getBalance(), format);
    }

    public String getFormattedValue(CoinWrapper coin) {
        // Uses the display currency's own format, so a BtcWallet in bits mode formats with the
        // BITS format.
        return getFormattedValue(coin, getDisplayCurrency().getDecimalFormat());
    }

    public String getFormattedValue(CoinWrapper coin, DecimalFormat format) {
        // getDoubleValue may be overridden, so a subclass's scale applies here as well.
        final BigDecimal bigValue = getDoubleValue(coin.getValue());
        return format.format(bigValue);
    }

    public BigDecimal getDoubleValue() {
        return getDoubleValue(getBalance().getValue());
    }

    public BigDecimal getDoubleValue(long value) {
        return mCurrency.getDoubleValue(value);
    }

    public long toLongValue(String value) {
        // Parses a decimal string and multiplies it by COIN's value; "1.5" gives 1.5 times that
        // value, with any fraction dropped by longValue. Non-numeric text throws
        // NumberFormatException.
        double dVal = Double.parseDouble(value);
        return BigDecimal.valueOf(dVal).multiply(BigDecimal.valueOf(CoinWrapper.COIN.getValue())).longValue();
    }

    public Observable<List<Currency>> getFiatCurrencies() {
        return mExchangeCache.getAllNames(this).flatMap(new Func1<List<ExchangeRate>, Observable<List<Currency>>>() {
            @Override
            public Observable<List<Currency>> call(List<ExchangeRate> exchangeRates) {
                final List<Currency> currencies = new ArrayList<>();

                // Keeps only rates whose target currency is fiat, maps each to its Currency and
                // emits them all as one list.
                for (ExchangeRate rate : exchangeRates)
                    if (Currency.isFiat(rate.getToCurrency()))
                        currencies.add(Currency.fiat(rate.getToCurrency()));

                return Observable.just(currencies);
            }
        });
    }

    public void setExchangeCache(IExchangeRateProvider exchangeCache) {
        mExchangeCache = exchangeCache;
    }
}
