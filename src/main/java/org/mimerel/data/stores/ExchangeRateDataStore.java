/*
 * Serves exchange rates with a 30-minute refresh. It asks the cache whether any rate exists and
 * fetches from the gems API only when the cache has none or the last sync is older than 30
 * minutes. Each server rate is mapped to a collection of local entities, and these are saved along
 * with a new sync time stored under EXCHANGE_LAST_SYNC_KEY. When no fetch happens or the fetch
 * yields nothing, ExchangeRate.getAll supplies the list instead.
 */
package org.mimerel.data.stores;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mimerel.data.entities.ExchangeRate;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.ExchangeRateCache;
import org.mimerel.data.stores.mappers.ExchangeRateMapper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class ExchangeRateDataStore extends BaseDataStore<ExchangeRateCache> {

    public static final String EXCHANGE_LAST_SYNC_KEY = "exchange-last-sync";
    private ExchangeRateMapper mExchangeRateMapper;
    private IGemsApi mGemsApi;

    public ExchangeRateDataStore(IGemsApi gemsApi, ExchangeRateCache cache, ExchangeRateMapper exchangeRateMapper) {
        super(cache);
        mExchangeRateMapper = exchangeRateMapper;
        mGemsApi = gemsApi;
    }

    /**
     * Get an {@link rx.Observable} which will emit a List of {@link org.mimerel.data.entities.ExchangeRate}.
     */
    public Observable<List<ExchangeRate>> getExchangeRates() {
        // With no cached rate, or with no stored sync date, hasPassedTime stays true and a fetch
        // happens. For example, a sync 20 minutes ago gives a delay of 1,200,000 ms, which is not
        // over 1,800,000, so the result is false; 31 minutes gives 1,860,000 and the result is
        // true.
        return mCache.hasAnyExchangeRate()
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean exists) {
                        Boolean hasPassedTime = true;

                        if (exists) {
                            Date lastSyncDate = mCache.readDate(EXCHANGE_LAST_SYNC_KEY, null);
                            if (lastSyncDate != null) {
                                long delay = (new Date().getTime() - lastSyncDate.getTime());
                                hasPassedTime = delay > TimeUnit.MINUTES.toMillis(30);
                            }
                        }

                        return hasPassedTime;
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<ExchangeRate>>>() {
                    @Override
                    public Observable<List<ExchangeRate>> call(Boolean aBoolean) {
                        // An error from the API reaches the subscriber, because switchIfEmpty
                        // replaces only empty streams, not failed ones.
                        return mGemsApi.getExchangeRates()
                                .flatMap(new Func1<List<io.swagger.client.model.ExchangeRate>, Observable<io.swagger.client.model.ExchangeRate>>() {
                                    @Override
                                    public Observable<io.swagger.client.model.ExchangeRate> call(List<io.swagger.client.model.ExchangeRate> exchangeRates) {
                                        return Observable.from(exchangeRates);
                                    }
                                })
                                .map(new Func1<io.swagger.client.model.ExchangeRate, Collection<ExchangeRate>>() {
                                    @Override
                                    public Collection<ExchangeRate> call(io.swagger.client.model.ExchangeRate exchangeRate) {
                                        return mExchangeRateMapper.transform(exchangeRate);
                                    }
                                })
                                .filter(new Func1<Collection<ExchangeRate>, Boolean>() {
                                    @Override
                                    public Boolean call(Collection<ExchangeRate> exchangeRates) {
                                        return !exchangeRates.isEmpty();
                                    }
                                })
                                .flatMap(new Func1<Collection<ExchangeRate>, Observable<ExchangeRate>>() {
                                    @Override
                                    public Observable<ExchangeRate> call(Collection<ExchangeRate> exchangeRates) {
                                        return Observable.from(exchangeRates);
                                    }
                                })
                                .toList()
                                .filter(new Func1<List<ExchangeRate>, Boolean>() {
                                    @Override
                                    public Boolean call(List<ExchangeRate> exchangeRates) {
                                        return !exchangeRates.isEmpty();
                                    }
                                })
                                .doOnNext(new Action1<List<ExchangeRate>>() {
                                    @Override
                                    public void call(List<ExchangeRate> exchangeRates) {
                                        // The sync date is written only after a non-empty save, so
                                        // a failed or empty fetch keeps the old time and the next
                                        // call fetches again.
                                        mCache.saveExchangeRate(exchangeRates);
                                        mCache.saveDate(EXCHANGE_LAST_SYNC_KEY, new Date());
                                    }
                                });
                    }
                })
                // Without a fetch, or when the server sent no rate, the cached rates are emitted.
                .switchIfEmpty(Observable.defer(new Func0<Observable<List<ExchangeRate>>>() {
                    @Override
                    public Observable<List<ExchangeRate>> call() {
                        return Observable.just(ExchangeRate.getAll());
                    }
                }));
    }
}
