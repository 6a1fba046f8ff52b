/*
 * Reads stored ad channels as Observables through AdChannel's static queries.
 */
package org.mimerel.data.stores.caches;

import android.content.Context;

import java.util.List;

import org.mimerel.data.entities.AdChannel;

import rx.Observable;

public class AdChannelCache extends BaseCache {

    public AdChannelCache(Context context) {
        super(context, "gem-shared");
    }

    public Observable<List<AdChannel>> getAllChannels(){
        return AdChannel.getAll();
    }

    public Observable<AdChannel> getAdChannel(String channelName) {
        return AdChannel.getByChannelName(channelName);
    }

    /**
     * Replaces the base clear, so only the AdChannel rows are removed and the "gem-shared"
     * preference file is left as it is.
     */
    @Override
    public void clear() {
        AdChannel.removeAll();
    }
}
