/*
 * Base for use cases. Subclasses supply buildUseCaseObservable, asObservable applies the shared
 * schedulers, and the execute overloads subscribe to it with logging hooks for subscribe,
 * completion and error. The no-argument execute uses a default subscriber tagged with the class
 * name. The latest subscription is kept in mSubscription.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

public abstract class UseCase<S> {

    /**
     * Overwritten on each execute; earlier subscriptions are not unsubscribed here.
     */
    protected Subscription mSubscription;

    public void execute(RxJavaUtil.RetroSubscriber subscriber) {
        // The cast routes this overload to execute(Subscriber), so a subclass that overrides that
        // method also governs this one.
        execute((Subscriber)subscriber);
    }

    public void execute(Subscriber subscriber) {
        this.mSubscription = subscribe(asObservable(), subscriber);
    }

    public void execute() {
        execute(new BaseSubscriber(getClass().getSimpleName()));
    }

    public Observable<S> asObservable() {
        return buildUseCaseObservable().compose(RxJavaUtil.<S>applySchedulers());
    }

    protected abstract Observable<S> buildUseCaseObservable();

    protected Subscription subscribe(Observable observable, Subscriber subscriber) {
        // Log tags take the form UseCase plus the simple class name, e.g. UseCase.SendGcmToken.
        final String tag = "UseCase." + getClass().getSimpleName();
        return observable.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                Logger.info(tag, "Subscribed (%s)", UseCase.this.toString());
            }
        }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                Logger.info(tag, "Completed (%s)", UseCase.this.toString());
            }
        })
                .doOnError(new RxJavaUtil.OnError() {
                    @Override
                    public void onError(RxJavaUtil.InternalError internalError) {
                        // Errors are logged with the internal error's readable text and then its
                        // exception, before they reach the subscriber.
                        final String errorCode = internalError.getReadableText();
                        Logger.error(tag, "Error '%s' (%s)", errorCode, UseCase.this.toString());
                        internalError.logException(tag);
                    }
                })
                .subscribe(subscriber);
    }

    protected Subscription subscribe(Observable observable) {
        // Used for side requests such as wallet syncs, whose results go to a default subscriber
        // and are not stored in mSubscription.
        return subscribe(observable, new BaseSubscriber(getClass().getSimpleName()));
    }

}
