/*
 * Loads transaction history either from the remote store with a paging offset or from the cache,
 * chosen by a flag set before building.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.entities.Transaction;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;

/**
 * UseCase to fetch the user transaction history.
 */
public class GetTransactionHistory extends UseCase<List<Transaction>> {

    WalletDataStore mWalletDataStore;
    /**
     * Used only on the cloud path, since getCacheTransactions ignores it. It keeps the last value
     * set, so a reused instance keeps its prior offset.
     */
    private int mOffset = 0;
    private boolean mIsCloudDataSource;

    public GetTransactionHistory(WalletDataStore walletDataStore) {
        mWalletDataStore = walletDataStore;
    }

    @Override
    protected Observable<List<Transaction>> buildUseCaseObservable() {
        return mIsCloudDataSource ? mWalletDataStore.getCloudTransactions(mOffset) : mWalletDataStore.getCacheTransactions();
    }

    public GetTransactionHistory setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public GetTransactionHistory setIsCloudDataSource(boolean isCloudDataSource) {
        mIsCloudDataSource = isCloudDataSource;
        return this;
    }

    @Override
    public String toString() {
        // Lists the offset and source flag, e.g. GetTransactionHistory{mOffset=20,
        // mIsCloudDataSource=true}.
        return "GetTransactionHistory{" +
                "mOffset=" + mOffset +
                ", mIsCloudDataSource=" + mIsCloudDataSource+
                '}';
    }
}
