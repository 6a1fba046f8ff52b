/*
 * Holds the wallet store that subclasses build their requests against.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.WalletDataStore;

public abstract class WalletUseCase<T> extends UseCase<T> {

    protected WalletDataStore mWalletDataStore;

    public WalletUseCase(WalletDataStore walletDataStore) {
        mWalletDataStore = walletDataStore;
    }
}
