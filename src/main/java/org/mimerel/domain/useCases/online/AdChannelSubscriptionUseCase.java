/*
 * Subscribes to or unsubscribes from one ad channel, picking the store call by a flag set through
 * subscribe() or unSubscribe().
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.entities.AdChannel;
import org.mimerel.data.stores.AdvertiseDataStore;

import rx.Observable;

public class AdChannelSubscriptionUseCase extends UseCase<AdChannel> {

    private final AdvertiseDataStore mAdvertiseDataStore;
    /**
     * False by default, so without a call to subscribe() the build unsubscribes.
     */
    private boolean mToSubscribe;
    private AdChannel mAdChannel;

    public AdChannelSubscriptionUseCase(AdvertiseDataStore advertiseDataStore) {
        mAdvertiseDataStore = advertiseDataStore;
    }

    @Override
    public Observable<AdChannel> buildUseCaseObservable() {
        // The flag and channel are read at build time, so calling subscribe() then unSubscribe()
        // on the same instance yields the unsubscribe call.
        return mToSubscribe ? mAdvertiseDataStore.subscribeToChannel(mAdChannel) : mAdvertiseDataStore.unsubscribeFromChannel(mAdChannel);
    }

    public AdChannelSubscriptionUseCase setAdChannel(AdChannel adChannel) {
        mAdChannel = adChannel;
        return this;
    }

    public AdChannelSubscriptionUseCase subscribe() {
        mToSubscribe = true;
        return this;
    }

    public AdChannelSubscriptionUseCase unSubscribe() {
        mToSubscribe = false;
        return this;
    }
}
