/*
 * Serves exchange rates between currencies from an in-memory map keyed by upper-cased "FROM_TO"
 * names, backed by ExchangeRate database records. The constructor registers itself as the exchange
 * cache of each given wallet and then loads all stored rates into the map through an Observable
 * run on the schedulers from RxJavaUtil.applySchedulers. Until that load finishes, get may return
 * zero. saveExchangeRate writes to both the database and the map, and clear empties the preference
 * file, the records and the map.
 */
package org.mimerel.data.stores.caches;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mimerel.IExchangeRateProvider;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.ExchangeRate;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.util.RxJavaUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class ExchangeRateCache extends BaseCache implements IExchangeRateProvider, Serializable {

    public static final String TAG = ExchangeRateCache.class.getSimpleName();

    /**
     * Keyed by getCacheKey; a later rate for the same currency pair replaces the earlier entry.
     */
    Map<String, ExchangeRate> mExchangeRateMap = Collections.synchronizedMap(new HashMap<String, ExchangeRate>());

    public ExchangeRateCache(Context context, Wallet... wallets) {
        super(context, "gem-shared");

        for (Wallet wallet : wallets) {
            wallet.setExchangeCache(this);
        }

        Observable.create(new Observable.OnSubscribe<List<ExchangeRate>>() {
            @Override public void call(Subscriber<? super List<ExchangeRate>> subscriber) {
                subscriber.onNext(ExchangeRate.getAll());
                subscriber.onCompleted();
            }
        })
        .doOnNext(new Action1<List<ExchangeRate>>() {
            @Override
            public void call(List<ExchangeRate> exchangeRates) {
                putToMap(exchangeRates);
            }
        })
        .compose(RxJavaUtil.<List<ExchangeRate>>applySchedulers())
        .subscribe(new BaseSubscriber<List<ExchangeRate>>(TAG));
    }

    private void putToMap(List<ExchangeRate> exchangeRates) {
        for (ExchangeRate exchangeRate : exchangeRates) {
            String fromCurrency = exchangeRate.getFromCurrency();
            String toCurrency = exchangeRate.getToCurrency();

            mExchangeRateMap.put(getCacheKey(fromCurrency, toCurrency), exchangeRate);
        }
    }

    public Observable<Boolean> hasAnyExchangeRate() {
        return ExchangeRate.count()
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return integer > 0;
                    }
                });
    }

    /**
     * Writes the rates to the database in one transaction via store, then adds them to the map, so
     * get sees them at once without a reload.
     */
    public void saveExchangeRate(List<ExchangeRate> exchangeRates) {
        store(exchangeRates);
        putToMap(exchangeRates);
    }

    @Override
    public BigDecimal get(Wallet wallet, Currency to) {
        String fromString = wallet.getCurrency().getName();
        String toString = to.getName();

        ExchangeRate exchangeRate = mExchangeRateMap.get(getCacheKey(fromString, toString));

        BigDecimal bigDecimal = BigDecimal.ZERO;
        if (exchangeRate != null) {
            bigDecimal = new BigDecimal(exchangeRate.getExchangeRate());
        }

        return bigDecimal;
    }

    @Override
    public Observable<List<ExchangeRate>> getAllNames(Wallet wallet) {
        return ExchangeRate.getAllNames(wallet);
    }

    @Override
    public void clear() {
        super.clear();
        ExchangeRate.removeAll();
        mExchangeRateMap.clear();
    }

    /**
     * Upper-cases both names so lookups ignore case: "btc" and "usd" give "BTC_USD". A null name
     * throws NullPointerException from toUpperCase.
     */
    private static String getCacheKey(String from, String to) {
        return String.format("%s_%s", from.toUpperCase(), to.toUpperCase());
    }
}
