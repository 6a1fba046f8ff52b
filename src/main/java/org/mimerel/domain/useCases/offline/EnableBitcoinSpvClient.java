/*
 * Use case that sets up the bitcoin wallet from a phrase. Callers set the phrase and the
 * new-wallet flag through the chained setters before running it, since buildUseCaseObservable
 * reads both fields only then; unset, they are null and false.
 */
package org.mimerel.domain.useCases.offline;

import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.domain.useCases.online.UseCase;

import rx.Observable;

public class EnableBitcoinSpvClient extends UseCase {
    private final BtcWalletDataStore mBtcWalletDataStore;
    private boolean mIsNew;
    private String mPhrase;

    public EnableBitcoinSpvClient(BtcWalletDataStore dataStore) {
        mBtcWalletDataStore = dataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mBtcWalletDataStore.setupWalletPhrase(mPhrase, mIsNew);
    }

    public EnableBitcoinSpvClient setIsNew(boolean isNew) {
        mIsNew = isNew;
        return this;
    }

    public EnableBitcoinSpvClient setPhrase(String phrase) {
        mPhrase = phrase;
        return this;
    }
}
