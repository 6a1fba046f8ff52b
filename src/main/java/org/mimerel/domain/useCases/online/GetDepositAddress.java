/*
 * Fetches the wallet deposit address through the store kept by the WalletUseCase parent, and the
 * emitted type is left raw.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;

public class GetDepositAddress extends WalletUseCase {

    public GetDepositAddress(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mWalletDataStore.getDepositAddress();
    }
}
