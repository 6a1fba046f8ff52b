package org.mimerel.domain.useCases.offline;

import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.domain.useCases.online.UseCase;

import rx.Observable;

/**
 * Stops the SPV client and clears the bitcoin wallet's cached data.
 */
public class DisableBitcoinSpvClient extends UseCase {
    private final BtcWalletDataStore mBtcWalletDataStore;

    public DisableBitcoinSpvClient(BtcWalletDataStore dataStore) {
        mBtcWalletDataStore = dataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mBtcWalletDataStore.disableWallet();
    }
}
