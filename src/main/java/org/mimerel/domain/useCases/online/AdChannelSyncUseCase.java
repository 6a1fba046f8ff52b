/*
 * Exposes the advertise store's channel sync as a use case, and its items are whatever
 * syncChannels produces, left untyped.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.AdvertiseDataStore;

import rx.Observable;

public class AdChannelSyncUseCase extends UseCase {
    AdvertiseDataStore mAdvertiseDataStore;

    public AdChannelSyncUseCase(AdvertiseDataStore advertiseDataStore) {
        mAdvertiseDataStore = advertiseDataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mAdvertiseDataStore.syncChannels();
    }
}
