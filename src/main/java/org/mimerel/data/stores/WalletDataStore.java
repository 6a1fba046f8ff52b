/*
 * A base for per-currency wallet stores. Subclasses supply the network operations: deposit
 * address, balances, fees, cloud transactions, and sending, withdrawing or purchasing. This class
 * serves the cached balance and transaction streams from WalletCache and logs their lifecycle
 * under the subclass's tag. The constructor loads the stored address into the cache before any
 * other call, and transfer parameters are passed in a TxConfiguration.
 */
package org.mimerel.data.stores;

import java.util.List;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.WalletCache;
import org.mimerel.util.Logger;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class WalletDataStore extends BaseDataStore<WalletCache> {

    private final String mTag;
    /**
     * Left package-private so code in this package, such as subclasses, can make network calls
     * with it.
     */
    final IGemsApi mGemsApi;

    public WalletDataStore(IGemsApi gemsApi, WalletCache cache, String tag) {
        super(cache);
        mGemsApi = gemsApi;
        mTag = tag;
        // Runs during construction, so the cached address is loaded before any stream is
        // requested.
        mCache.loadAddress();
    }

    /**
     * A builder-style holder whose setter returns this for chaining; mQuantity stays null until it
     * is set.
     */
    public static class TxConfiguration {
        Long mQuantity;

        public TxConfiguration setQuantity(Long quantity) {
            mQuantity = quantity;
            return this;
        }
    }

    @Override
    public void clear() {
        // Clears the base store's state first and then the wallet cache.
        super.clear();
        mCache.clear();
    }

    public abstract Observable<String> getDepositAddress();
    public abstract Observable<Wallet> getBalances();

    public abstract Observable<CoinWrapper> calcFee(CoinWrapper ticker,
                                                    int blocks,
                                                    boolean fromWallet);

    public Observable<Wallet> createWalletBalanceObservable() {
        return mCache.createWalletBalanceObservable()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(mTag, "Balance from Cache OnSubscribe");
                    }
                })
                .doOnNext(new Action1<Wallet>() {
                    @Override
                    public void call(Wallet wallet) {
                        // Calls toString on the balance, so this assumes each emitted wallet has a
                        // non-null balance.
                        Logger.info(mTag, "Balance from Cache onNext '%s'",
                                wallet.getBalance().toString());
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(mTag, "Balance from Cache onCompleted");
                    }
                });
    }

    public abstract Observable<List<Transaction>> getCloudTransactions(final int offset);

    public Observable<List<Transaction>> getCacheTransactions() {
        return mCache.createTransactionHistoryObservable()
                .filter(new Func1<List<Transaction>, Boolean>() {
                    @Override
                    public Boolean call(List<Transaction> transactions) {
                        // Empty lists are filtered out, so an empty cached history emits nothing
                        // rather than an empty list.
                        return !transactions.isEmpty();
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(mTag, "Transactions from Cache OnSubscribe");
                    }
                })
                .doOnNext(new Action1<List<Transaction>>() {
                    @Override
                    public void call(List<Transaction> transactions) {
                        Logger.info(mTag, "Transactions from Cache onNext size='%s'", transactions.size());
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(mTag, "Transactions from Cache onCompleted");
                    }
                });
    }

    public Observable<Wallet> createWalletAddressObservable() {
        // Returns the same cache stream as createWalletBalanceObservable, without the logging
        // hooks.
        return mCache.createWalletBalanceObservable();
    }

    public abstract Observable<Boolean> sendAssets(TxConfiguration params);

    public abstract Observable<Boolean> withdrawFunds(TxConfiguration params);

    public abstract Observable<Boolean> purchaseWithAsset(TxConfiguration params);
}
