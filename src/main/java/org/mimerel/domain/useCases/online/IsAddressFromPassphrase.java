/*
 * Asks the bitcoin wallet store whether an address belongs to a passphrase, with both strings
 * supplied through chained setters before building.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.BtcWalletDataStore;

import rx.Observable;

/**
 * Returns if the btc address is from the passphrase
 */
public class IsAddressFromPassphrase extends UseCase {

    private final BtcWalletDataStore mBtcWalletDataStore;
    private String mPassphrase;
    private String mAddress;

    public IsAddressFromPassphrase(BtcWalletDataStore dataStore) {
        mBtcWalletDataStore = dataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        // The argument order is address then passphrase. Both are null until their setters run and
        // are passed on unchecked.
        return mBtcWalletDataStore.isAddressFromPassphrase(mAddress, mPassphrase);
    }

    public IsAddressFromPassphrase setPassphrase(String passphrase) {
        mPassphrase = passphrase;
        return this;
    }

    public IsAddressFromPassphrase setAddress(String address) {
        mAddress = address;
        return this;
    }
}
