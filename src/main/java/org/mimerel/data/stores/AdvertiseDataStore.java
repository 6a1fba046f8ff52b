/*
 * Keeps advertising-channel membership in step between the local channel cache, the Telegram
 * helper and the server. initSubscriptions reacts to channels the user joins or leaves in the
 * client: it flips the cached channel's state, saves it and reports it through setUserChannels.
 * syncChannels pulls the server's channel list and keeps only channels whose state differs from
 * the cached copy. It stores those, then joins or leaves each one through the helper, and that
 * step reports the new state back. notifyAdChannelSeen reports the highest seen message id for a
 * channel and records it locally only after the server accepts it.
 */
package org.mimerel.data.stores;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import io.swagger.client.model.Success;
import io.swagger.client.model.UserChannelStatus;

import java.util.List;

import org.mimerel.ITelegramHelper;
import org.mimerel.data.entities.AdChannel;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.AdChannelCache;
import org.mimerel.util.Logger;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AdvertiseDataStore extends BaseDataStore<AdChannelCache> {

    private static final String TAG = AdvertiseDataStore.class.getSimpleName();
    private final IGemsApi mIGemsApi;
    private final ITelegramHelper mTelegramUserHelper;

    public AdvertiseDataStore(IGemsApi IGemsApi,
                              AdChannelCache mAdChannelCache,
                              ITelegramHelper telegramUserHelper) {
        super(mAdChannelCache);
        mIGemsApi = IGemsApi;
        mTelegramUserHelper = telegramUserHelper;
    }

    @Override
    public void initSubscriptions() {
        // Only channels the cache can return are handled; a null lookup result is filtered out, so
        // joining a channel unknown to the cache causes no save and no server call.
        subscribe(mTelegramUserHelper
                .getChannelAddedObservable()
                .flatMap(new Func1<String, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(String channel) {
                        Logger.debug(TAG, "Subscription Channel Added : '%s'", channel);
                        return mCache.getAdChannel(channel);
                    }
                })
                .filter(new Func1<AdChannel, Boolean>() {
                    @Override
                    public Boolean call(AdChannel channel) {
                        return channel != null;
                    }
                })
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(AdChannel channel) {
                        return getChannelSubscribedObservable(channel);
                    }
                }));

        // Mirrors the join stream: a cached channel found for the left name is marked false, saved
        // and reported; null lookups are dropped.
        subscribe(mTelegramUserHelper
                .getChannelRemovedObservable()
                .flatMap(new Func1<String, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(String channel) {
                        Logger.debug(TAG, "Subscription Channel Removed : '%s'", channel);
                        return mCache.getAdChannel(channel);
                    }
                })
                .filter(new Func1<AdChannel, Boolean>() {
                    @Override
                    public Boolean call(AdChannel channel) {
                        return channel != null;
                    }
                })
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(final AdChannel channel) {
                        return getChannelUnsubscribedObservable(channel);
                    }
                })
        );
    }

    /**
     * Emits the cached channel list unchanged, logging each entry as it passes.
     */
    public Observable<List<AdChannel>> getLocalAdChannels() {
        return mCache.getAllChannels()
                .doOnNext(new Action1<List<AdChannel>>() {
                    @Override
                    public void call(List<AdChannel> channels) {
                        for (AdChannel channel : channels) {
                            Logger.info(TAG, "Channel From DB: " + channel);
                        }
                    }
                });
    }

    /**
     * Each server channel is compared with the cached one of the same username. Example: the
     * server reports a channel as true while the cache holds false, so it is stored and passed to
     * subscribeToChannel; if the cache already holds true, it maps to null and is dropped. A null
     * or empty server list is filtered out, so toList then emits an empty list. The result holds
     * only channels for which subscribe or unsubscribe emitted an item.
     */
    public Observable<List<AdChannel>> syncChannels() {
        return mIGemsApi.getUserChannels()
                .filter(new Func1<List<UserChannelStatus>, Boolean>() {
                    @Override
                    public Boolean call(List<UserChannelStatus> userChannelStatuses) {
                        return userChannelStatuses != null && !userChannelStatuses.isEmpty();
                    }
                })
                .flatMap(new Func1<List<UserChannelStatus>, Observable<UserChannelStatus>>() {
                    @Override
                    public Observable<UserChannelStatus> call(List<UserChannelStatus> userChannelStatuses) {
                        return Observable.from(userChannelStatuses);
                    }
                })
                .map(new Func1<UserChannelStatus, AdChannel>() {
                    @Override
                    public AdChannel call(UserChannelStatus userChannelStatus) {
                        final AdChannel channel = new AdChannel(userChannelStatus);
                        Logger.info(TAG, "Channel From API: " + channel);
                        return channel;
                    }
                })
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(final AdChannel newChannel) {
                        return mCache.getAdChannel(newChannel.getUsername())
                                .map(new Func1<AdChannel, AdChannel>() {
                                    @Override
                                    public AdChannel call(AdChannel result) {
                                        // A null cache result counts as a change, so a channel
                                        // missing locally is stored and acted on.
                                        if (result != null && result.getState() == newChannel.getState()) {
                                            Logger.info(TAG, "Same state: " + String.valueOf(newChannel));
                                            return null;
                                        }

                                        Logger.info(TAG, "New " + "Same state: " + String.valueOf(newChannel));
                                        return newChannel;
                                    }
                                });

                    }
                })
                .filter(new Func1<AdChannel, Boolean>() {
                    @Override
                    public Boolean call(AdChannel adChannel) {
                        return adChannel != null;
                    }
                })
                .doOnNext(new Action1<AdChannel>() {
                    @Override
                    public void call(AdChannel adChannel) {
                        // The server's state is cached before joining or leaving, so the cache
                        // reflects it even if the later helper or server step fails.
                        mCache.store(adChannel);
                    }
                })
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(AdChannel adChannel) {
                        return adChannel.getState() ? subscribeToChannel(adChannel) : unsubscribeFromChannel(adChannel);
                    }
                })
                .toList();
    }

    /**
     * When the helper reports the channel as already subscribed, the filter drops the value, so
     * nothing is joined, reported or emitted. Otherwise it joins through the helper, marks the
     * channel true, saves it and reports it to the server.
     */
    public Observable<AdChannel> subscribeToChannel(final AdChannel adChannel) {
        Logger.info(TAG, "Subscribing to Channel '%s' '%s'", adChannel.getUsername(), adChannel.getId());
        return mTelegramUserHelper.isChannelSubscribed(adChannel.getId().intValue())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isSubscribed) {
                        return !isSubscribed;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(Boolean aBoolean) {
                        return mTelegramUserHelper.subscribeToChannel(adChannel);
                    }
                })
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(AdChannel adChannel) {
                        return getChannelSubscribedObservable(adChannel);
                    }
                })
                .doOnNext(new Action1<AdChannel>() {
                    @Override
                    public void call(AdChannel adChannel) {
                    }
                });
    }

    /**
     * Unlike subscribeToChannel, there is no membership check here: the helper is always asked to
     * leave, and each channel it emits is marked false, saved and reported.
     */
    public Observable<AdChannel> unsubscribeFromChannel(final AdChannel adChannel) {
        Logger.info(TAG, "UnSubscribing to Channel '%s' '%s'", adChannel.getUsername(), adChannel.getId());
        return mTelegramUserHelper.unsubscribeFromChannel(adChannel)
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(AdChannel adChannel) {
                        return getChannelUnsubscribedObservable(adChannel);
                    }
                })
                .doOnNext(new Action1<AdChannel>() {
                    @Override
                    public void call(AdChannel adChannel) {
                    }
                });
    }

    /**
     * State is set and saved before the server call, so the local record changes even if
     * setUserChannels fails.
     */
    @NonNull
    private Observable<AdChannel> getChannelSubscribedObservable(AdChannel adChannel) {
        adChannel.setState(true);
        adChannel.save();
        return notifyChannelStatusChanged(adChannel);
    }

    @NonNull
    private Observable<AdChannel> getChannelUnsubscribedObservable(AdChannel adChannel) {
        adChannel.setState(false);
        adChannel.save();
        return notifyChannelStatusChanged(adChannel);
    }

    /**
     * Example: a maxMessageId of 0 or an empty channelId returns an empty observable without
     * reading the cache. If the cached lastSeenIndex already equals maxMessageId, the filter drops
     * the channel and no request is sent.
     */
    public Observable<AdChannel> notifyAdChannelSeen(final long maxMessageId, String channelId) {
        if (TextUtils.isEmpty(channelId) || maxMessageId <= 0) {
            return Observable.empty();
        }
        return mCache.getAdChannel(channelId)
                .filter(new Func1<AdChannel, Boolean>() {
                    @Override
                    public Boolean call(AdChannel channel) {
                        return channel != null && channel.getLastSeenIndex() != maxMessageId;
                    }
                })
                .flatMap(new Func1<AdChannel, Observable<AdChannel>>() {
                    @Override
                    public Observable<AdChannel> call(final AdChannel channel) {
                        Logger.info(TAG, "Updating channel ad seen channel-id:'%s' max-message '%s'",
                                channel.getUsername(), maxMessageId);
                        return mIGemsApi.setChannelAdSeen(channel.getId(), maxMessageId)
                                .doOnNext(new Action1<Success>() {
                                    @Override
                                    public void call(Success result) {
                                        // The index is written only after the server emits
                                        // Success, so a failed request keeps the old index and a
                                        // later call with the same id still sends it.
                                        channel.setLastSeenIndex(maxMessageId);
                                        mCache.store(channel);
                                    }
                                })
                                .map(new Func1<Success, AdChannel>() {
                                    @Override
                                    public AdChannel call(Success result) {
                                        return channel;
                                    }
                                });
                    }
                });
    }

    /**
     * The id is narrowed to int for the request. The returned observable emits the same channel
     * instance that was passed in and ignores the Success contents.
     */
    private Observable<AdChannel> notifyChannelStatusChanged(final AdChannel channel) {
        Logger.info(TAG, "notifying channel status changed '%s'", channel);
        return mIGemsApi
                .setUserChannels(channel.getId().intValue(), channel.getUsername(), channel.getState())
                .map(new Func1<Success, AdChannel>() {
                    @Override
                    public AdChannel call(Success channelStatus) {
                        return channel;
                    }
                });
    }

}
