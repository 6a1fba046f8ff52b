/*
 * Use case whose observable requests the passphrase from the bitcoin wallet store, always passing
 * null as the argument to getPassphrase.
 */
package org.mimerel.domain.useCases.offline;

import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.domain.useCases.online.UseCase;

import rx.Observable;

public class GetBitcoinPassphrase extends UseCase {
    private final BtcWalletDataStore mBtcWalletDataStore;

    public GetBitcoinPassphrase(BtcWalletDataStore dataStore) {
        mBtcWalletDataStore = dataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mBtcWalletDataStore.getPassphrase(null);
    }
}
