/*
 * Base for stores that own one cache and a set of long-lived Rx subscriptions. Subclasses register
 * streams through subscribe from initSubscriptions, and destroySubscriptions cancels them all.
 */
package org.mimerel.data.stores;

import org.mimerel.data.stores.caches.BaseCache;
import org.mimerel.data.util.BaseSubscriber;

import rx.Observable;
import rx.internal.util.SubscriptionList;

public abstract class BaseDataStore<T extends BaseCache> {

    T mCache;
    SubscriptionList mSubscriptionList = new SubscriptionList();

    public BaseDataStore(T cache) {
        mCache = cache;
    }

    public void clear() {
        mCache.clear();
    }

    public void initSubscriptions() {

    }

    public void destroySubscriptions() {
        if (!mSubscriptionList.isUnsubscribed()) {
            mSubscriptionList.unsubscribe();
        }
    }

    /**
     * Subscribes at once with a BaseSubscriber tagged by the concrete class name, and tracks the
     * subscription so destroySubscriptions can cancel it.
     */
    protected void subscribe(Observable observable) {
        mSubscriptionList.add(observable.subscribe(new BaseSubscriber(getClass().getSimpleName())));
    }
}
