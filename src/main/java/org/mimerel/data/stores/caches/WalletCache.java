/*
 * Persists one wallet's address, balance and transactions, and keeps the Wallet object in step
 * with them. The address and balance live in the preference file under keys built from the
 * currency name, "<NAME>_WA" and "WBL.<NAME>"; transactions and their products go to the database.
 * createWalletBalanceObservable watches the balance key and copies each value into the wallet
 * before emitting the wallet.
 */
package org.mimerel.data.stores.caches;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.util.Logger;
import org.mimerel.util.SharedPrefUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class WalletCache extends BaseCache {
    private static final String TAG = "WalletData.Cache";

    private final Wallet mWallet;
    private Observable<Wallet> mBalanceObservable;

    public WalletCache(Context context, Wallet wallet) {
        this(context, wallet, "gem-shared");
    }

    public WalletCache(Context context, Wallet wallet, String prefName) {
        super(context, prefName);
        this.mWallet = wallet;
    }

    public void loadAddress() {
        mWallet.setAddress(readString(mWallet.getCurrency().getName() + "_WA", null));
    }

    public Wallet saveBalance(CoinWrapper balance) {
        // A null balance is replaced with a new CoinWrapper, so getValue still has an object to
        // read.
        if (balance == null) {
            balance = new CoinWrapper();
        }

        mWallet.setBalance(balance);

        saveLong("WBL." + mWallet.getCurrency().getName(), balance.getValue());

        return mWallet;
    }

    public void saveAddress(String address) {
        mWallet.setAddress(address);
        saveString(mWallet.getCurrency().getName() + "_WA", address);
    }

    public String getAddress() {
        return mWallet.getAddress();
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(getAddress());
    }

    public void saveTransaction(List<Transaction> transactions) {
        // An empty list returns early, so a pending table clear in preSave is not consumed.
        if (!transactions.isEmpty()) {
            preSave();

            List<Product> products = new ArrayList<>();
            for (Transaction transaction : transactions) {
                if (transaction.getProduct() != null) {
                    products.add(transaction.getProduct());
                }
            }

            // Products are stored before their transactions, each list in its own transaction;
            // transactions without a product add nothing to the product list.
            store(products);
            store(transactions);

            Logger.info(getTag(), "Saving %s - %s transactions", mWallet.getCurrency().getName(), transactions.size());
        }
    }

    public Observable<List<Transaction>> createTransactionHistoryObservable() {
        return Transaction.findByCurrency(mWallet.getCurrency());
    }

    public Observable<Wallet> createWalletBalanceObservable() {
        // Built once and reused, so every caller shares the same chain. A missing key yields 0,
        // which gives a zero balance.
        if (mBalanceObservable == null) {
            Currency currency = mWallet.getCurrency();

            mBalanceObservable = getRxSharedPreferences().getLong("WBL." + currency.getName(), 0L).asObservable()
                    .doOnNext(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // set balance here, just good way to do it here as
                            // Wallet is referenced here
                            mWallet.setBalance(CoinWrapper.valueOf(aLong));
                        }
                    })
                    .map(new Func1<Long, Wallet>() {
                        @Override
                        public Wallet call(Long aLong) {
                            return mWallet;
                        }
                    });
        }

        return mBalanceObservable;
    }

    private String getTag(){
        return mWallet.getCurrency().getName().toUpperCase() + "." + TAG;
    }

    @Override
    public void clear() {
        super.clear();
        Transaction.removeAll(mWallet.getCurrency());
    }

    /**
     * When the "should-clear-tx-table" flag in "gem-shared" is set, this currency's transactions
     * are deleted and the flag is reset to false. Because the flag is shared, a later call from
     * another currency's cache finds it false and keeps its own rows.
     */
    private void preSave(){
        if (SharedPrefUtil.readBoolean(mContext, "gem-shared", "should-clear-tx-table", false)) {
            Logger.info(TAG, "remove tx list %s", mWallet.getCurrency().getName());

            Transaction.removeAll(mWallet.getCurrency());

            SharedPrefUtil.saveBoolean(mContext, "gem-shared", "should-clear-tx-table", false);
        }
    }
}
