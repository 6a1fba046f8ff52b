/*
 * Asks the wallet store to compute a transaction fee from a coin amount, a destination count and
 * an empty-wallet flag, all set through chained setters before building.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;

/**
 * Calculate the transaction fee. Mainly coupled to implementation.
 */
public class CalcNetworkFee extends UseCase {

    private final WalletDataStore mWalletDataStore;
    private CoinWrapper mTransactionCoin;
    /**
     * Stays 0 unless setDestinationCount is called, and is passed to calcFee unchecked.
     */
    private int mDestinationCount;
    /**
     * False by default and forwarded as the third calcFee argument.
     */
    private boolean mEmptyWallet;

    public CalcNetworkFee(WalletDataStore walletDataStore) {
        mWalletDataStore = walletDataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mWalletDataStore.calcFee(mTransactionCoin,mDestinationCount,mEmptyWallet);
    }

    public CalcNetworkFee setTransactionCoin(CoinWrapper transactionCoin) {
        mTransactionCoin = transactionCoin;
        return this;
    }

    public CalcNetworkFee setDestinationCount(int destinationCount) {
        mDestinationCount = destinationCount;
        return this;
    }

    public CalcNetworkFee setEmptyWallet(boolean emptyWallet) {
        mEmptyWallet = emptyWallet;
        return this;
    }
}
