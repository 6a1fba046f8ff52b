/*
 * Use case that hands subscribers the wallet store's SPV event stream unchanged, so they receive
 * chain download events exactly as the store emits them, with no transformation added here.
 */
package org.mimerel.domain.useCases.offline;

import org.mimerel.data.bitcoin.SPVEvent;
import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.domain.useCases.online.UseCase;

import rx.Observable;

public class BtcDownloadChainUseCase extends UseCase<SPVEvent> {
    BtcWalletDataStore mBtcWalletDataStore;

    public BtcDownloadChainUseCase(BtcWalletDataStore btcWalletDataStore) {
        mBtcWalletDataStore = btcWalletDataStore;
    }

    @Override
    protected Observable<SPVEvent> buildUseCaseObservable() {
        return mBtcWalletDataStore.getSpvEventObservable();
    }
}
