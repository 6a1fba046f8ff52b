/*
 * Wraps the advertise store's local channel list as a use case, so subscribers receive the List of
 * AdChannel that getLocalAdChannels emits.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.entities.AdChannel;
import org.mimerel.data.stores.AdvertiseDataStore;

import rx.Observable;

public class AdChannelGetAllUseCase extends UseCase<List<AdChannel>> {
    AdvertiseDataStore mAdvertiseDataStore;

    public AdChannelGetAllUseCase(AdvertiseDataStore advertiseDataStore) {
        mAdvertiseDataStore = advertiseDataStore;
    }

    @Override
    public Observable<List<AdChannel>> buildUseCaseObservable() {
        return mAdvertiseDataStore.getLocalAdChannels();
    }
}
