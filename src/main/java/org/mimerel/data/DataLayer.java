/*
 * Builds the app's data layer by initializing ActiveAndroid, then creating one GemsApi, one gem
 * wallet and one BTC wallet that several caches and stores share. The exchange-rate cache gets
 * both wallets, while the products store and the gem wallet cache get the gem wallet and the BTC
 * wallet cache gets the BTC wallet. Each store is built with its own cache and put into one list.
 * After the last store is built, the constructor starts each store's subscriptions. destroy() and
 * logout() walk the same list to release subscriptions or clear data, and the getters hand out the
 * stores and the shared wallets.
 */
package org.mimerel.data;

import android.content.Context;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.ITelegramHelper;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.net.GemsApi;
import org.mimerel.data.stores.AdvertiseDataStore;
import org.mimerel.data.stores.BaseDataStore;
import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.data.stores.ExchangeRateDataStore;
import org.mimerel.data.stores.GemWalletDataStore;
import org.mimerel.data.stores.ProductsDataStore;
import org.mimerel.data.stores.RewardDataStore;
import org.mimerel.data.stores.UserDataStore;
import org.mimerel.data.stores.WalletDataStore;
import org.mimerel.data.stores.caches.AdChannelCache;
import org.mimerel.data.stores.caches.ExchangeRateCache;
import org.mimerel.data.stores.caches.ProductCache;
import org.mimerel.data.stores.caches.RewardCache;
import org.mimerel.data.stores.caches.UserCache;
import org.mimerel.data.stores.caches.WalletCache;
import org.mimerel.data.stores.mappers.ExchangeRateMapper;
import org.mimerel.data.stores.mappers.GemsTransactionDetailsMapper;

public class DataLayer implements IWallet {
    private ProductsDataStore mProductsDataStore;
    private RewardDataStore mRewardDataStore;
    private WalletDataStore mGemWalletDataStore;
    private WalletDataStore mBtcWalletDataStore;
    private UserDataStore mUserDataStore;
    private ExchangeRateDataStore mExchangeRateDataStore;
    private AdvertiseDataStore mAdvertiseDataStore;
    private GemWallet mGemWallet;
    private BtcWallet mBtcWallet;
    /**
     * Every store the constructor builds goes into this list, in construction order.
     * initSubscription, destroySubscription and logout act only on stores in this list.
     */
    List<BaseDataStore> mStores = new ArrayList<>();

    public DataLayer(Context context, ITelegramHelper telegramUserHelper) {
        // ActiveAndroid is initialized before any cache or store is constructed.
        ActiveAndroid.initialize(context);

        GemsApi api = new GemsApi(context);
        mGemWallet = new GemWallet();
        mBtcWallet = new BtcWallet();

        // The field is assigned inside add(), so the store is kept for its getter and registered
        // in one step; a store built without add() would never get subscriptions started, released
        // or cleared.
        mStores.add(mExchangeRateDataStore =
                new ExchangeRateDataStore(api, new ExchangeRateCache(context, mBtcWallet, mGemWallet), new ExchangeRateMapper()));

        mStores.add(mProductsDataStore =
                new ProductsDataStore(api, new ProductCache(context), mGemWallet));

        mStores.add(mRewardDataStore =
                new RewardDataStore(api, new RewardCache(context)));

        mStores.add(mGemWalletDataStore =
                new GemWalletDataStore(api, new WalletCache(context, mGemWallet), new GemsTransactionDetailsMapper()));

        // Unlike the gem wallet cache, this cache takes an extra "spv-shared" argument, and the
        // store uses the shared SpvAPi singleton instead of a mapper.
        mStores.add(mBtcWalletDataStore =
                new BtcWalletDataStore(api, new WalletCache(context, mBtcWallet, "spv-shared"), SpvAPi.getInstance()));

        mStores.add(mUserDataStore =
                new UserDataStore(api, new UserCache(context)));

        mStores.add(mAdvertiseDataStore =
                new AdvertiseDataStore(api, new AdChannelCache(context), telegramUserHelper));

        // This runs only after all seven stores are in mStores, so every one of them gets
        // initSubscriptions.
        initSubscription();
    } // DataLayer()

    public ProductsDataStore getProductsDataStore() {
        return mProductsDataStore;
    }

    public RewardDataStore getRewardDataStore() {
        return mRewardDataStore;
    }

    public WalletDataStore getGemWalletDataStore() {
        return mGemWalletDataStore;
    }

    public WalletDataStore getBtcWalletDataStore() {
        return mBtcWalletDataStore;
    }

    public UserDataStore getUserDataStore() {
        return mUserDataStore;
    }

    public ExchangeRateDataStore getExchangeRateDataStore() {
        return mExchangeRateDataStore;
    }

    public AdvertiseDataStore getAdvertiseDataStore() {
        return mAdvertiseDataStore;
    }

    @Override
    public GemWallet getGemWallet() {
        return mGemWallet;
    }

    @Override
    public BtcWallet getBtcWallet() {
        return mBtcWallet;
    }

    private void initSubscription() {
        for (BaseDataStore store: mStores) {
            store.initSubscriptions();
        }
    } // initSubscription()

    /**
     * Mirrors initSubscription over the same list; destroy() is its only caller.
     */
    private void destroySubscription() {
        for (BaseDataStore store: mStores) {
            store.destroySubscriptions();
        }
    } // destroySubscription()

    /** must be called in order to release the stores' subscriptions */
    public void destroy() {
        // Only subscriptions are released here; cached data stays until logout() clears it.
        destroySubscription();
    }

    /** cleanup everything! */
    public void logout() {
        // Each store is cleared.
        for (BaseDataStore store: mStores) {
            store.clear();
        }
    }
}
