/*
 * Provides wallet balances using the store held by the WalletUseCase parent, switching between the
 * remote balance call and a locally built balance observable.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;

/**
 * Use case to fetch users balances, either from the cloud or from the local source.
 */
public class GetBalancesUseCase extends WalletUseCase<Wallet> {

    /**
     * False by default, so the local createWalletBalanceObservable path runs unless
     * setIsCloudDataSource(true) is called before building.
     */
    boolean mCloudDataSource;

    public GetBalancesUseCase(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    public Observable<Wallet> buildUseCaseObservable() {
        if (mCloudDataSource) return mWalletDataStore.getBalances();
        else return mWalletDataStore.createWalletBalanceObservable();
    }

    public GetBalancesUseCase setIsCloudDataSource(boolean cloudDataSource) {
        mCloudDataSource = cloudDataSource;
        return this;
    }

    /**
     * Reports only the source flag, e.g. GetBalancesUseCase{mCloudDataSource=false}.
     */
    @Override
    public String toString() {
        return "GetBalancesUseCase{" +
                "mCloudDataSource=" + mCloudDataSource +
                '}';
    }
}
