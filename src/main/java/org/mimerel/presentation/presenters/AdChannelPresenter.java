/*
 * Drives the ad-channel list screen through two streams keyed on the view subject. One turns item
 * selections into subscribe or unsubscribe actions: the channel's state is flipped and saved
 * locally, a subscription use case runs with progress shown, and an analytics event is tracked
 * when it completes. The other combines the view with the channel list and hands each list to the
 * view. initializeView must call initObservables before it emits the view, and a sync runs only
 * when the Telegram helper reports being authenticated.
 */
package org.mimerel.presentation.presenters;

import java.util.List;

import org.mimerel.ITelegramHelper;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.AdChannel;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.useCases.online.AdChannelGetAllUseCase;
import org.mimerel.domain.useCases.online.AdChannelSubscriptionUseCase;
import org.mimerel.domain.useCases.online.AdChannelSyncUseCase;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IAdChannelPresenterView;
import org.mimerel.presentation.interfaces.IPresenterView;
import org.mimerel.util.Analytics;
import org.mimerel.util.RxJavaUtil;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

public class AdChannelPresenter extends Presenter<IAdChannelPresenterView> {
    private static final String TAG = AdChannelPresenter.class.getSimpleName();
    private final AdChannelSyncUseCase mAdChannelSyncUseCase;
    private final ITelegramHelper mITelegramHelper;
    private final AdChannelGetAllUseCase mAdChannelGetAllUseCase;
    /**
     * A PublishSubject emits only to current subscribers, so both streams must subscribe before
     * initializeView calls onNext.
     */
    PublishSubject<IPresenterView> mViewPublishSubject = PublishSubject.create();
    /**
     * Assigned before the view is emitted, since the flatMap and callbacks read this field rather
     * than the emitted value.
     */
    private IAdChannelPresenterView mView;

    public AdChannelPresenter(AdChannelSyncUseCase adChannelSyncUseCase, AdChannelGetAllUseCase adChannelGetAllUseCase, ITelegramHelper telegramHelper) {
        mAdChannelGetAllUseCase = adChannelGetAllUseCase;
        mAdChannelSyncUseCase = adChannelSyncUseCase;
        mITelegramHelper = telegramHelper;
    }

    @Override
    public void initObservables() {
        super.initObservables();

        final Observable<IPresenterView> viewOb = mViewPublishSubject.asObservable();

        subscribe(viewOb.flatMap(new Func1<IPresenterView, Observable<AdChannel>>() {
            @Override
            public Observable<AdChannel> call(IPresenterView iPresenterView) {
                // flatMap merges the selection streams of every view emitted; the callbacks always
                // act on the current mView.
                return mView.createItemSelectionObservable();
            }
        }).doOnNext(new Action1<AdChannel>() {
            @Override
            public void call(final AdChannel adChannel) {
                // A channel whose state is false is being subscribed, and one whose state is true
                // is being unsubscribed.
                final boolean subscribing = !adChannel.getState();
                // The creator of a channel cannot unsubscribe; the state is neither changed nor
                // saved, and only an alert is shown.
                if (!subscribing && mITelegramHelper.isChannelCreator(adChannel.getTelegramChannelId())) {
                    mView.needShowErrorAlert(R.string.AdChannelCantUnsbscribeCreator);
                } else {
                    // The new state is saved locally before the network request runs.
                    adChannel.setState(subscribing);
                    adChannel.save();

                    final UseCaseFactory instance = UseCaseFactory.getInstance();

                    // A fresh use case comes from the factory on every selection.
                    final AdChannelSubscriptionUseCase useCase = instance.createAdChannelSubscribeUseCase().setAdChannel(adChannel);
                    if (subscribing) {
                        useCase.subscribe();
                    } else {
                        useCase.unSubscribe();
                    }

                    // Progress appears when the network subscription starts.
                    subscribeNetwork(useCase.asObservable().doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            mView.needShowProgress(subscribing ? "Subscribing..." : "Unsubscribing...");
                        }
                    }).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            mView.needHideProgress();
                            mView.notifyDataSetChanged();

                            // Events are tracked only on completion, with the channel id.
                            if (subscribing) {
                                Analytics.track(new BaseEvent("ad_channel_subscribed").put("channel", adChannel.getId()));
                            } else {
                                Analytics.track(new BaseEvent("ad_channel_unsubscribed").put("channel", adChannel.getId()));
                            }
                        }
                    }).doOnError(new RxJavaUtil.OnError() {
                        @Override
                        public void onError(RxJavaUtil.InternalError internalError) {
                            // On error only the progress is hidden; the list is not refreshed.
                            mView.needHideProgress();
                        }
                    }));
                }
            }
        }));

        Observable<List<AdChannel>> obList = mAdChannelGetAllUseCase.asObservable();
        // combineLatest emits only once both the view and a list have arrived, and re-emits the
        // latest list on each new list.
        subscribe(Observable.combineLatest(viewOb, obList, new Func2<IPresenterView, List<AdChannel>, List<AdChannel>>() {
            @Override
            public List<AdChannel> call(IPresenterView iPresenterView, List<AdChannel> adChannels) {
                return adChannels;
            }
        }).doOnNext(new Action1<List<AdChannel>>() {
            @Override
            public void call(List<AdChannel> adChannels) {
                mView.showChannels(adChannels);
            }
        }));

        // Without authentication no sync is started, and the list shows whatever the get-all use
        // case emits.
        if (mITelegramHelper.isAuthenticated()) {
            mAdChannelSyncUseCase.execute();
        }
    }

    @Override
    public void initializeView(IAdChannelPresenterView view) {
        // Subscribing first ensures the onNext below reaches both streams.
        initObservables();

        mView = view;
        mViewPublishSubject.onNext(view);
    }

    @Override
    public void destroy() {
        super.destroy();

        destroyObservables();
    }
}
