/*
 * Wraps the exchange rate store's getExchangeRates call as a use case; the result stays untyped,
 * so subscribers must cast its items.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.ExchangeRateDataStore;

import rx.Observable;

public class GetExchangeRates extends UseCase {
    ExchangeRateDataStore mDataStore;

    public GetExchangeRates(ExchangeRateDataStore dataStore) {
        mDataStore = dataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mDataStore.getExchangeRates();
    }
}
