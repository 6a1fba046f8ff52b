/*
 * Withdraws gems to a destination address. It first reads the ledger index from the gem store,
 * then sends a withdrawal with that index, the address and the quantity. The inherited wrapper
 * syncs wallet data on each result.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.GemWalletDataStore;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;
import rx.functions.Func1;

public class WithdrawGemsFunds extends RefreshWalletUseCase {

    String mDestAddress;
    String mPinHash;
    Long mQuantity;

    public WithdrawGemsFunds(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    protected Observable buildObservable() {
        // The withdrawal waits for the ledger index; if that lookup fails, no withdrawal is
        // requested and the error reaches the subscriber.
        return ((GemWalletDataStore)mWalletDataStore)
                .getLedgerIndex()
                .flatMap(new Func1<Long, Observable<?>>() {
                    @Override
                    public Observable<?> call(Long aLong) {
                        return mWalletDataStore.withdrawFunds(new GemWalletDataStore.GemTxConfiguration()
                                    .setDestAddress(mDestAddress)
                                    .setLedgerIndex(aLong)
                                    .setQuantity(mQuantity));
                    }
                });
    }

    public WithdrawGemsFunds setPinHash(String pinHash) {
        mPinHash = pinHash;
        return this;
    }

    public WithdrawGemsFunds setDestAddress(String destAddress) {
        mDestAddress = destAddress;
        return this;
    }

    public WithdrawGemsFunds setQuantity(Long quantity) {
        mQuantity = quantity;
        return this;
    }
}
