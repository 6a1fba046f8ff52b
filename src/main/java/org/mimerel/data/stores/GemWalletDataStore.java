/*
 * Connects the gem wallet to the gems API. It pulls the transactions made since a cached
 * timestamp, maps and caches them, and fetches and caches the balance and the deposit address.
 * Transfers, withdrawals and purchases become API calls that emit the server's success flag. Those
 * three calls act only on a GemTxConfiguration built with its chained setters, and they need a
 * ledger index, which getLedgerIndex supplies as the server's last index plus one. The API, the
 * cache and the log tag are handed to the superclass, which the methods reach as mGemsApi and
 * mCache.
 */
package org.mimerel.data.stores;

import io.swagger.client.model.SuccessExtended;
import io.swagger.client.model.UserBalance;
import io.swagger.client.model.UserDepositAddress;
import io.swagger.client.model.UserLedger;
import io.swagger.client.model.UserTransaction;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.WalletCache;
import org.mimerel.data.stores.mappers.GemsTransactionDetailsMapper;
import org.mimerel.presentation.ui.bonus.Bonus;
import org.mimerel.util.KeepAliveUtil;
import org.mimerel.util.Logger;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class GemWalletDataStore extends WalletDataStore {

    /**
     * Passed to the superclass and used as the tag of every log line written here.
     */
    private static final String TAG = "GEMS.WalletData.DataStore";
    /**
     * Turns API transactions into Transactions. Any transaction it maps to null is dropped by the
     * filter in getCloudTransactions.
     */
    private final GemsTransactionDetailsMapper mGemsTransactionDetailsMapper;

    /**
     * Construct a {@link WalletDataStore}
     *
     * @param mGemsApi The api used for calls that require connection
     * @param mCache   The cache used to store temporal information
     * @param gemsTransactionDetailsMapper Maps the api transactions to {@link Transaction}s
     */
    public GemWalletDataStore(IGemsApi mGemsApi, WalletCache mCache, GemsTransactionDetailsMapper gemsTransactionDetailsMapper) {
        super(mGemsApi, mCache, TAG);
        mGemsTransactionDetailsMapper = gemsTransactionDetailsMapper;
    }

    /**
     * Gather from the cloud all the transactions of the user.
     * These transactions will be stored into a Transaction Table on the device
     *
     * @param offset is the offset
     * @return The information gathered
     */
    @Override
    public Observable<List<Transaction>> getCloudTransactions(int offset) {
        /**
         * We save the timestamp to query only the transactions, not all them
         */
        long timestamp = mCache.readLong("timestamp", 0L);
        // The cached timestamp is 0 when none was saved, so the first call asks for everything.
        // The pipeline marks the last item, flattens the list, maps and filters each item,
        // collects the items back into a list, caches it, and emits the list only when it is not
        // empty.
        return mGemsApi.getTransactions(0, 99999, timestamp)
                .flatMap(new Func1<List<UserTransaction>, Observable<List<UserTransaction>>>() {
                    @Override
                    public Observable<List<UserTransaction>> call(List<UserTransaction> userTransactions) {

                        // mark the last transaction of the list
                        if (userTransactions.size() > 0) {
                            // The flag is set before mapping so the mapper can tell which item
                            // ends this batch. The size check keeps an empty response from reading
                            // index -1.
                            userTransactions.get(userTransactions.size() - 1).setLast(true);
                        }

                        return Observable.just(userTransactions);
                    }
                })
                .flatMap(new Func1<List<UserTransaction>, Observable<UserTransaction>>() {
                    @Override
                    public Observable<UserTransaction> call(List<UserTransaction> userTransactions) {
                        // Emits the items one at a time so each one can be mapped, filtered and
                        // inspected on its own before toList regroups them.
                        return Observable.from(userTransactions);
                    }
                })
                .map(new Func1<UserTransaction, Transaction>() {
                    @Override
                    public Transaction call(final UserTransaction userTransaction) {
                        return mGemsTransactionDetailsMapper.transform(userTransaction);
                    }
                })
                .filter(new Func1<Transaction, Boolean>() {
                    @Override
                    public Boolean call(Transaction transaction) {
                        return transaction != null;
                    }
                })
                .doOnNext(new Action1<Transaction>() {
                    @Override
                    public void call(Transaction transaction) {
                        // An app-rate transaction means the bonus was already claimed, so the flag
                        // that RewardDataStore clears when the bonus becomes available is forced
                        // back to true.
                        if(Bonus.Types.APP_RATE.getTypeName().equalsIgnoreCase(transaction.getType())) {
                            mCache.saveBoolean("gem-shared-app-rate", "force-no-dialog", true);
                        }
                    }
                })
                .toList()
                .doOnNext(new Action1<List<Transaction>>() {
                    @Override
                    public void call(List<Transaction> transactions) {
                        // Runs once, after the whole list is collected. Because this runs before
                        // the empty filter, the timestamp moves to the device clock even when no
                        // transaction came back.
                        mCache.saveTransaction(transactions);
                        mCache.saveLong("timestamp", System.currentTimeMillis());
                    }
                })
                .filter(new Func1<List<Transaction>, Boolean>() {
                    @Override
                    public Boolean call(List<Transaction> transactions) {
                        // When nothing new arrives, the subscriber gets only onCompleted and never
                        // onNext.
                        return !transactions.isEmpty();
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(TAG, "Transactions from Cloud OnSubscribe");
                    }
                }).doOnNext(new Action1<List<Transaction>>() {
                    @Override
                    public void call(List<Transaction> transactions) {
                        Logger.info(TAG, "Transactions from Cloud onNext %s", transactions.size());
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(TAG, "Transactions from Cloud onCompleted");
                    }
                });
    }

    @Override
    public Observable<Wallet> getBalances() {
        return mGemsApi.getBalance()
                .flatMap(new Func1<UserBalance, Observable<Wallet>>() {
                    @Override
                    public Observable<Wallet> call(UserBalance userBalance) {
                        // Parses the API number through its string form into a BigDecimal.
                        // saveBalance stores it and returns the Wallet that is emitted.
                        BigDecimal balance = new BigDecimal(userBalance.getGemBalance().toString());
                        return Observable.just(mCache.saveBalance(CoinWrapper.valueOf(balance)));
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(TAG, "Balance from Cloud OnSubscribe");
                    }
                }).doOnNext(new Action1<Wallet>() {
                    @Override
                    public void call(Wallet wallet) {
                        // Every balance that loads successfully also records a keep-alive mark on
                        // the cache's context.
                        KeepAliveUtil.markKeepAlive(mCache.getContext());
                        Logger.info(TAG, "Balance from Cloud onNext size='%s'", wallet.getBalance().toString());
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(TAG, "Balance from Cloud onCompleted");
                    }
                });
    }

    @Override
    public Observable<String> getDepositAddress() {
        Logger.info(TAG, "loading Deposit Address");
        // A cached address is returned without a network call. Otherwise the fetched address is
        // saved, so later calls are served from the cache.
        return mCache.hasAddress() ? Observable.just(mCache.getAddress()) : mGemsApi
                .getDepositAddress("gem")
                .flatMap(new Func1<UserDepositAddress, Observable<String>>() {
                    @Override
                    public Observable<String> call(UserDepositAddress depositAddress) {

                        String address = depositAddress.getAddress();
                        mCache.saveAddress(address);

                        return Observable.just(address);
                    }
                });
    }

    @Override
    public Observable<CoinWrapper> calcFee(CoinWrapper transactionCoin, int destinationCount, boolean emptyWallet) {
        // The fee is always zero, whatever the coin, destination count or empty-wallet flag.
        return Observable.just(CoinWrapper.ZERO);
    }

    @Override
    public Observable<Boolean> withdrawFunds(TxConfiguration config) {
        // Stays null, and null is returned, when config is not a GemTxConfiguration.
        Observable<Boolean> withdraw = null;
        if (config instanceof GemTxConfiguration) {
            final GemTxConfiguration specific = (GemTxConfiguration) config;

            Long quantity = specific.mQuantity;
            String address = specific.mDestAddress;
            long ledgerIndex = specific.mLedgerIndex;

            // Converts the quantity, counted in the smallest unit, to whole coins by dividing by
            // the COIN value. For example, a quantity of three times COIN gives an amount of 3.
            final BigDecimal amount = new BigDecimal(quantity / (double) CoinWrapper.Coin.COIN.getValue());
            withdraw = mGemsApi
                    .withdrawAsset(null, address, "gem", amount, ledgerIndex)
                    .flatMap(new Func1<SuccessExtended, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(SuccessExtended successExtended) {
                            // Emits only the server's success flag. A request the server rejects
                            // still completes normally, emitting false when the flag is false.
                            return Observable.just(successExtended.getSuccess());
                        }
                    });
        }
        return withdraw;
    }

    @Override
    public Observable<Boolean> sendAssets(TxConfiguration config) {
        Observable<Boolean> response = null;
        if (config instanceof GemTxConfiguration) {
            final GemTxConfiguration specific = (GemTxConfiguration) config;

            Long quantity = specific.mQuantity;
            long ledgerIndex = specific.mLedgerIndex;
            List<Integer> transfers = specific.mTransfers;

            // Keyed by the user id as a string, and every recipient gets the full quantity. Ids
            // repeated in transfers collapse into one map entry, and an empty list sends an empty
            // map.
            Map<String, BigDecimal> txs = new HashMap<>();
            for (int userID : transfers) {
                BigDecimal amount = new BigDecimal(quantity / (double) CoinWrapper.Coin.COIN.getValue());

                txs.put(String.valueOf(userID), amount);
            }

            response = mGemsApi.sendAsset(null, txs, "gem", ledgerIndex)
                    .flatMap(new Func1<SuccessExtended, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(SuccessExtended successExtended) {
                            return Observable.just(successExtended.getSuccess());
                        }
                    });
        }
        return response;
    }

    @Override
    public Observable<Boolean> purchaseWithAsset(TxConfiguration config) {
        Observable<Boolean> purchase = null;
        if (config instanceof GemTxConfiguration) {
            final GemTxConfiguration specific = (GemTxConfiguration) config;

            long ledgerIndex = specific.mLedgerIndex;
            // The ledger index and product id come straight from the configuration. No amount is
            // sent with a purchase.
            String productId = specific.mProductId;

            purchase = mGemsApi
                    .purchaseWithAsset(null, "gem", productId, ledgerIndex)
                    .flatMap(new Func1<SuccessExtended, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(SuccessExtended successExtended) {
                            return Observable.just(successExtended.getSuccess());
                        }
                    });
        }
        return purchase;
    }

    public Observable<Long> getLedgerIndex() {
        return mGemsApi.getLedgerIndex().flatMap(new Func1<UserLedger, Observable<Long>>() {
            @Override
            public Observable<Long> call(UserLedger userLedger) {
                // The server's last index is bumped by one. For example, a server value of 41
                // emits 42, which is then set on the configuration with setLedgerIndex.
                long lastIndex = userLedger.getLedgerIndex().intValue();
                // the next transaction uses the following ledger index
                return Observable.just(lastIndex + 1);
            }
        });
    }

    /**
     * Carries the gem-specific transfer settings. The fields are package-private and read directly
     * by the outer class, and the quantity comes from TxConfiguration. Each setter returns this so
     * calls can be chained.
     */
    public static class GemTxConfiguration extends TxConfiguration {

        /**
         * Used by withdrawFunds, sendAssets and purchaseWithAsset. It should hold the value from
         * getLedgerIndex.
         */
        long mLedgerIndex;
        /**
         * Read only by withdrawFunds.
         */
        String mDestAddress;
        /**
         * Read only by sendAssets. Each id in the list receives the whole quantity.
         */
        List<Integer> mTransfers;
        /**
         * Read only by purchaseWithAsset.
         */
        String mProductId;

        public GemTxConfiguration setLedgerIndex(long ledgerIndex) {
            mLedgerIndex = ledgerIndex;
            return this;
        }

        public GemTxConfiguration setDestAddress(String destAddress) {
            mDestAddress = destAddress;
            return this;
        }

        public GemTxConfiguration setTransfers(List<Integer> telegramIds) {
            mTransfers = telegramIds;
            return this;
        }

        public GemTxConfiguration setProductId(String productId) {
            mProductId = productId;
            return this;
        }
    }
}
