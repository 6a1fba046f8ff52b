/*
 * Use case whose observable asks the bitcoin wallet store to generate a new phrase; it keeps no
 * state apart from the store reference.
 */
package org.mimerel.domain.useCases.offline;

import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.domain.useCases.online.UseCase;

import rx.Observable;

public class GenerateBitcoinPassphrase extends UseCase {
    private final BtcWalletDataStore mBtcWalletDataStore;

    public GenerateBitcoinPassphrase(BtcWalletDataStore dataStore) {
        mBtcWalletDataStore = dataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mBtcWalletDataStore.generateNewPhrase();
    }
}
