/*
 * Base class for presenters bound to a view type. Subclasses implement initializeView and may
 * override the no-op lifecycle hooks. subscribe tracks each subscription in a SubscriptionList
 * that initObservables creates and destroyObservables unsubscribes, while subscribeNetwork only
 * subscribes and returns the Subscription to the caller.
 */
package org.mimerel.presentation.presenters;

import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.presentation.interfaces.IPresenterView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.internal.util.SubscriptionList;

public abstract class Presenter<VIEW extends IPresenterView> {
    SubscriptionList mSubscriptionList;

    public abstract void initializeView(VIEW view);

    public void start() {
        // Default implementation is a no-op
    }

    public void resume() {
        // Default implementation is a no-op
    }

    public void pause() {
        // Default implementation is a no-op
    }

    public void destroy() {
        // Default implementation is a no-op
    }

    /**
     * Throws if initObservables was never called or the list was already unsubscribed by
     * destroyObservables, so subscribe only works between those two calls.
     */
    private void addSubscription(Subscription subscription) {
        if (mSubscriptionList == null || mSubscriptionList.isUnsubscribed()) {
            throw new RuntimeException("Make sure to call super.initObservables() !!!");
        }

        mSubscriptionList.add(subscription);
    }

    protected final void subscribe(Observable observable) {
        // The default subscriber is a BaseSubscriber tagged with the concrete subclass's simple
        // name.
        subscribe(observable, new BaseSubscriber(getClass().getSimpleName()));
    }

    protected final <T> void subscribe(Observable<T> observable, Subscriber<T> subscriber) {
        addSubscription(observable.subscribe(subscriber));
    }

    protected final <T> Subscription subscribeNetwork(Observable<T> observable) {
        return subscribeNetwork(observable, new BaseSubscriber(getClass().getSimpleName()));
    }

    protected final <T> Subscription subscribeNetwork(Observable<T> observable, Subscriber<T> subscriber) {
        // Not added to mSubscriptionList, so destroyObservables does not cancel it.
        return observable.subscribe(subscriber);
    }

    public void initObservables() {
        mSubscriptionList = new SubscriptionList();
    }

    public void destroyObservables() {
        if(mSubscriptionList != null && !mSubscriptionList.isUnsubscribed()) {
            mSubscriptionList.unsubscribe();
        }
    }
}
