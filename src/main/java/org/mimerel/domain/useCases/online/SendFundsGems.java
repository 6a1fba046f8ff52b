/*
 * Sends gems to a list of users by numeric id. It first reads the ledger index from the gem store,
 * then sends a gem transfer built from that index, the id list and the quantity. The inherited
 * wrapper syncs wallet data on each result.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.stores.GemWalletDataStore;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;
import rx.functions.Func1;

public class SendFundsGems extends RefreshWalletUseCase<Boolean> {

    String mPinHash;
    List<Integer> mTelegramIds;
    Long mQuantity;

    public SendFundsGems(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    protected Observable buildObservable() {
        // The cast requires the injected store to be a GemWalletDataStore; any other store type
        // fails with ClassCastException when the observable is built.
        return ((GemWalletDataStore)mWalletDataStore)
                .getLedgerIndex()
                .flatMap(new Func1<Long, Observable<?>>() {
                    @Override
                    public Observable<?> call(Long aLong) {
                        // Unlike the bitcoin send, the ids go into the configuration as they are
                        // and the quantity is not split here.
                        return mWalletDataStore.sendAssets(new GemWalletDataStore.GemTxConfiguration()
                                .setLedgerIndex(aLong)
                                .setTransfers(mTelegramIds)
                                .setQuantity(mQuantity));
                    }
                });
    }

    public SendFundsGems setPinHash(String pinHash) {
        mPinHash = pinHash;
        return this;
    }

    public SendFundsGems setTelegramIds(List<Integer> telegramIds) {
        this.mTelegramIds = telegramIds;
        return this;
    }

    public SendFundsGems setQuantity(Long quantity) {
        this.mQuantity = quantity;
        return this;
    }
}
