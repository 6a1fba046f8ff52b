/*
 * Asks the bitcoin wallet store to set the user's deposit address and exposes that request as the
 * use case's observable, with no parameters of its own.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.BtcWalletDataStore;

import rx.Observable;

public class SetBtcAddress extends UseCase {

    BtcWalletDataStore mBtcWalletDataStore;

    public SetBtcAddress(BtcWalletDataStore btcWalletDataStore) {
        mBtcWalletDataStore = btcWalletDataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mBtcWalletDataStore.setBitcoinDepositAddress();
    }
}
