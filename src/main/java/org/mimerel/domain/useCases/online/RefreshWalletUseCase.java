/*
 * Base for wallet operations that refresh wallet data afterwards. Subclasses supply
 * buildObservable, and every item it emits triggers a background sync of cloud transactions and
 * balances.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.WalletDataStore;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;

import rx.Observable;
import rx.functions.Action1;

public abstract class RefreshWalletUseCase<T> extends WalletUseCase<T> {

    private static final String TAG = RefreshWalletUseCase.class.getSimpleName();

    public RefreshWalletUseCase(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    public Observable<T> buildUseCaseObservable() {
        return buildObservable()
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        Logger.info(TAG, "Syncing Wallet Data");
                        syncWalletData();
                    }
                });
    }

    protected void syncWalletData() {
        // Each sync request is subscribed separately with a default subscriber and its own
        // schedulers. Its results and errors do not reach the caller's subscriber, and the
        // returned subscriptions are not kept.
        subscribe(mWalletDataStore.getCloudTransactions(0)
                .compose(RxJavaUtil.applySchedulers()));

        subscribe(mWalletDataStore.getBalances()
                .compose(RxJavaUtil.applySchedulers()));
    }

    protected abstract Observable buildObservable();
}
