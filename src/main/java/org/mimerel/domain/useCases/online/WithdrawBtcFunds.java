/*
 * Withdraws bitcoin to a destination address. It issues one withdrawal request built from the
 * address and quantity, with no ledger index lookup, after which the inherited wrapper syncs
 * wallet data.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;

public class WithdrawBtcFunds extends RefreshWalletUseCase {

    String mDestAddress;
    String mPinHash;
    Long mQuantity;

    public WithdrawBtcFunds(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    protected Observable buildObservable() {
        // The fields are read when the observable is built, so both setters must run before
        // execute.
        return mWalletDataStore.withdrawFunds(new BtcWalletDataStore.BtcTxConfiguration()
                    .setDestAddress(mDestAddress)
                    .setQuantity(mQuantity));
    }

    public WithdrawBtcFunds setDestAddress(String destAddress) {
        mDestAddress = destAddress;
        return this;
    }

    public WithdrawBtcFunds setQuantity(Long quantity) {
        mQuantity = quantity;
        return this;
    }
}
