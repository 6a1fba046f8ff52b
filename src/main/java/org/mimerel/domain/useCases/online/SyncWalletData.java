/*
 * Triggers a wallet refresh on its own: emitting a single true makes the inherited wrapper run
 * exactly one sync of transactions and balances.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;

public class SyncWalletData extends RefreshWalletUseCase {

    public SyncWalletData(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    protected Observable buildObservable() {
        return Observable.just(true);
    }
}
