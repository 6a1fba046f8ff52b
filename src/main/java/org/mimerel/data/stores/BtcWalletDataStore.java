/*
 * Connects the wallet data layer to an SPV bitcoin API. Each read (transactions, deposit address,
 * balance) first starts the SPV service with the current sync permission, then queries it and
 * writes the result into the wallet cache. A broadcast receiver, registered in initSubscriptions
 * and unregistered in destroySubscriptions, keeps network and storage conditions as bit flags in
 * mPeerImpediment and turns peer sync on or off whenever one changes. Wallet setup disables the
 * wallet, installs a phrase, fetches a deposit address and pushes it to the gems server, with the
 * pending address held in the cache under "btc-address-to-send" until the server accepts it.
 * Migration chains SPV start, decryption, a passphrase read and that same setup.
 */
package org.mimerel.data.stores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.swagger.client.model.Success;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mimerel.GetGemsLib;
import org.mimerel.data.ISpvApi;
import org.mimerel.data.bitcoin.SPVEvent;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.WalletCache;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.util.Logger;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class BtcWalletDataStore extends WalletDataStore {
    // Bit flags kept in mPeerImpediment; sync is enabled only while none is set
    private static final int NETWORK_IMPEDIMENT = 2;
    private static final int STORAGE_IMPEDIMENT = 1;
    private static final String TAG = "BTC.WalletData.DataStore";
    private final Context mContext;
    /**
     * Each matching broadcast updates one impediment bit and then re-evaluates sync. The
     * sync_state action is handled exactly like a connectivity change, so sending it makes the
     * store recheck the sync preference against the current network.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || "org.mimerel.getgems.bitcoin.sync_state".equals(action)) {
                // noConnectivity is true when the broadcast reports that the network is connected,
                // and an absent extra defaults to false, which also makes it true.
                boolean noConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                Logger.info(TAG, "network is " + (noConnectivity ? "up" : "down"));
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                // The network bit is set when the broadcast reports no connection or when the
                // preference rejects the active network, and it is cleared otherwise. The
                // preference receives whatever getActiveNetworkInfo returns, which is null when
                // there is no default network.
                if (!noConnectivity || !BitcoinPreference.getInstance().allowedToSync(activeNetworkInfo)) {
                    mPeerImpediment |= NETWORK_IMPEDIMENT;
                } else {
                    mPeerImpediment &= ~NETWORK_IMPEDIMENT;
                }
                checkPeerImpediment();
            } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                Logger.info(TAG, "device storage low");
                // The storage bit is set and cleared independently of the network bit. For
                // example, with both bits set (3), a storage-ok broadcast leaves 2, so sync stays
                // disabled until the network bit also clears.
                mPeerImpediment |= STORAGE_IMPEDIMENT;
                checkPeerImpediment();
            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                Logger.info(TAG, "device storage ok");
                mPeerImpediment &= ~STORAGE_IMPEDIMENT;
                checkPeerImpediment();
            }
        }
    };
    private final ISpvApi mSpvApi;
    /**
     * This starts at 0, meaning no impediment. Only the receiver changes it, so it stays 0 until
     * initSubscriptions registers that receiver.
     */
    private int mPeerImpediment = 0;

    public BtcWalletDataStore(IGemsApi gemsApi, WalletCache walletCache, ISpvApi spvApi) {
        super(gemsApi, walletCache, TAG);
        // The context comes from the cache and is used for system services, receiver registration
        // and the SPV calls.
        mContext = walletCache.getContext();
        mSpvApi = spvApi;
    }

    @Override
    public Observable<List<Transaction>> getCloudTransactions(int offset) {
        // Transactions are loaded for the app user only after the SPV start emits. An empty list
        // is filtered out, so the observable then completes without emitting and nothing is saved.
        return startSPV()
                .flatMap(new Func1<Boolean, Observable<List<Transaction>>>() {
                    @Override
                    public Observable<List<Transaction>> call(Boolean aBoolean) {
                        UserObject appUser = GetGemsLib.getInstance().getSettingsHelper().getAppUser();
                        return BtcWalletDataStore.this.mSpvApi.getTransactions(appUser)
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        Logger.debug(TAG, "Loading transaction from cloud");
                                    }
                                });
                    }
                })
                .filter(new Func1<List<Transaction>, Boolean>() {
                    @Override
                    public Boolean call(List<Transaction> transactions) {
                        return !transactions.isEmpty();
                    }
                })
                .doOnNext(new Action1<List<Transaction>>() {
                    @Override
                    public void call(List<Transaction> transactions) {
                        Logger.info(TAG, "Got %s Transactions", transactions.size());
                        mCache.saveTransaction(transactions);
                    }
                });
    }

    @Override
    public Observable<String> getDepositAddress() {
        // The address is written to the cache before it is re-emitted, so subscribers see it only
        // after saveAddress returns.
        return startSPV()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        return BtcWalletDataStore.this.mSpvApi.getDepositAddress()
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        Logger.info(TAG, "Loading deposit address");
                                    }
                                });
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String depositAddress) {
                        Logger.info(TAG, "Got Address '%s'", depositAddress);
                        mCache.saveAddress(depositAddress);
                        return Observable.just(depositAddress);
                    }
                });
    }

    @Override
    public Observable<Wallet> getBalances() {
        // The coin is rebuilt from its raw value through CoinWrapper.valueOf before caching. The
        // Wallet returned by saveBalance is what gets emitted.
        return startSPV()
                .flatMap(new Func1<Boolean, Observable<CoinWrapper>>() {
                    @Override
                    public Observable<CoinWrapper> call(Boolean aBoolean) {
                        return BtcWalletDataStore.this.mSpvApi.getBalance()
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        Logger.info(TAG, "Loading balance");
                                    }
                                });
                    }
                })
                .flatMap(new Func1<CoinWrapper, Observable<Wallet>>() {
                    @Override
                    public Observable<Wallet> call(CoinWrapper coin) {
                        Logger.info(TAG, "Got Balance '%s'", coin.toString());
                        return Observable.just(mCache.saveBalance(CoinWrapper.valueOf(coin.getValue())));
                    }
                });
    }

    @Override
    public Observable<CoinWrapper> calcFee(CoinWrapper transactionCoin, int destinationCount, boolean emptyWallet) {
        // The call goes straight to the SPV API without calling startSPV first, unlike the read
        // methods above.
        return mSpvApi.calcFee(transactionCoin, destinationCount, emptyWallet);
    }

    @Override
    public Observable<Boolean> withdrawFunds(TxConfiguration txConfiguration) {
        Observable<Boolean> observable = null;
        // Any configuration that is not a BtcTxConfiguration yields null instead of an observable.
        // The SPV call receives null as its first argument, followed by the single destination and
        // the amount.
        if (txConfiguration instanceof BtcTxConfiguration) {
            BtcTxConfiguration btcTxConfiguration = (BtcTxConfiguration) txConfiguration;
            String destAddress = btcTxConfiguration.mDestAddress;
            Long quantity = btcTxConfiguration.mQuantity;
            observable = BtcWalletDataStore.this.mSpvApi.sendToAddress(null, destAddress, quantity);
        }
        return observable;
    }

    @Override
    public Observable<Boolean> sendAssets(TxConfiguration txConfiguration) {
        Observable<Boolean> observable = null;
        if (txConfiguration instanceof BtcTxConfiguration) {
            BtcTxConfiguration btcTxConfiguration = (BtcTxConfiguration) txConfiguration;
            // Only the transfer map's keys become destinations, copied into a list in the map's
            // iteration order. A single mQuantity is sent with all of them, and a null mTransfers
            // throws here.
            List<String> destAddress = new ArrayList<>(btcTxConfiguration.mTransfers.keySet());
            Long quantity = btcTxConfiguration.mQuantity;
            observable = BtcWalletDataStore.this.mSpvApi.sendToAddresses(null, destAddress, quantity);
        }
        return observable;
    }

    @Override
    public Observable<Boolean> purchaseWithAsset(WalletDataStore.TxConfiguration txConfiguration) {
        return null;
    }

    public Observable<Boolean> setupWalletPhrase(final String phrase, final boolean isNew) {
        Logger.debug(TAG, "**Setting up wallet phrase");
        // Each step waits for the previous one: the wallet is disabled and cleared, the phrase is
        // installed with the current sync permission, a fresh deposit address is read (which
        // starts SPV and caches the address), that address is stored as pending, and it is then
        // pushed to the server. disableWallet runs first because it clears the cache and the
        // pending address, which would otherwise wipe the new address.
        return disableWallet()
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        Logger.info(TAG, "**Setup wallet phrase");
                        return mSpvApi.setupWalletPhrase(mContext, phrase, isNew, isAllowedToSync());
                    }
                })
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        Logger.info(TAG, "**Getting deposit address");
                        return getDepositAddress();
                    }
                }).flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String address) {
                        Logger.info(TAG, "**storeDepositAddressToSend " + address);
                        storeDepositAddressToSend(address);
                        return Observable.just(true);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return setBitcoinDepositAddress();
                    }
                });
    }

    public Observable<Boolean> setBitcoinDepositAddress() {
        // An empty result, including the default when the key is absent, means nothing is pending,
        // so the server is skipped and true is emitted. The pending key is cleared only after the
        // server replies with Success, so a failed call leaves it in place for a later attempt.
        String address = mCache.readString("btc-address-to-send", "");
        if ("".equals(address)) return Observable.just(true);
        return mGemsApi.setBitcoinAddress(address)
                .flatMap(new Func1<Success, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Success success) {
                        storeDepositAddressToSend(null);
                        return Observable.just(true);
                    }
                });
    }

    public Observable<Void> disableWallet() {
        // The work runs on subscription, not on the call: SPV is disabled, the cache is cleared
        // and the pending address is dropped, then a single null is emitted. An exception from any
        // step goes to onError, and the steps after it in the try block are skipped.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> sub) {
                try {
                    mSpvApi.disable();
                    mCache.clear();
                    storeDepositAddressToSend(null);
                    sub.onNext(null);
                    Logger.info(TAG, "end of disableWallet");
                    sub.onCompleted();
                } catch (Exception exception) {
                    sub.onError(exception);
                    Logger.info(TAG, "end of disableWallet '%s'", exception.getLocalizedMessage());
                }
            }
        });
    }

    public Observable<String> generateNewPhrase() {
        return mSpvApi.generateNewPhrase();
    }

    public Observable<String> getPassphrase(String pass) {
        return mSpvApi.getPassphrase(pass);
    }

    public Observable<Boolean> startSPV() {
        // isAllowedToSync is evaluated when startSPV is called, not when the result is subscribed,
        // because Observable.just takes its value eagerly. Errors are logged and still passed
        // downstream, so every chain built on startSPV fails as well.
        return Observable.just(isAllowedToSync())
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean allowedToSync) {
                        return BtcWalletDataStore.this.mSpvApi.start(BtcWalletDataStore.this.mContext, allowedToSync);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Logger.info(TAG, "SPV Started");
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.error(TAG, "SPV Failed to start '%s'", throwable.getLocalizedMessage());
                    }
                });
    }

    private boolean isAllowedToSync() {
        // The active network is read at call time and checked with the same preference test the
        // receiver uses.
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return BitcoinPreference.getInstance().allowedToSync(activeNetworkInfo);
    }

    public Observable<Boolean> decryptWallet(String password) {
        Logger.debug(TAG, "start decrypt");
        return mSpvApi.decryptWallet(password);
    }

    public Observable<Boolean> migrateWallet(final String password) {
        Logger.info(TAG, "*start migrating");
        // After decryption, the passphrase read with a null password becomes the phrase for
        // setupWalletPhrase with isNew false. That call disables the wallet and rebuilds it from
        // the phrase.
        return startSPV()
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean o) {
                        Logger.debug(TAG, "*spv started");
                        return decryptWallet(password);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        Logger.debug(TAG, "*decrypt wallet");
                        return getPassphrase(null);
                    }
                })
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        Logger.debug(TAG, "*got passphrase");
                        Logger.debug(TAG, "*Setting up wallet phrase");
                        return setupWalletPhrase(s, false);
                    }
                });
    }

    private void storeDepositAddressToSend(String depositAddress) {
        // Callers pass null here to mark that no address is pending, as disableWallet and
        // setBitcoinDepositAddress do.
        mCache.saveString("btc-address-to-send", depositAddress);
    }

    public Observable isAddressFromPassphrase(String address, String passphrase) {
        return mSpvApi.isAddressFromPassphrase(mContext, address, passphrase);
    }

    public Observable<SPVEvent> getSpvEventObservable() {
        return mSpvApi.getSpvEventObservable();
    }

    @Override
    public void initSubscriptions() {
        super.initSubscriptions();
        // The sync_state action is specific to this app, while the other three are system
        // broadcasts. Every registration here must be matched by destroySubscriptions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.mimerel.getgems.bitcoin.sync_state");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        mContext.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void destroySubscriptions() {
        super.destroySubscriptions();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // initSubscriptions has to run before this.
        mContext.unregisterReceiver(connectivityReceiver);
    }

    private void checkPeerImpediment() {
        Observable<Void> observable;
        // With no bits set, sync is enabled, and any set bit disables it. The result is subscribed
        // immediately and errors are only logged, so a failed toggle leaves no other trace.
        if (mPeerImpediment == 0) {
            observable = mSpvApi.enableSync();
        } else {
            observable = mSpvApi.disableSync();
        }

        observable.subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void o) {
                        Logger.info(TAG, "checkPeerImpediment done");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.logException(TAG, throwable);
                    }
                }
        );

    }

    /**
     * The setters return this so calls can be chained. withdrawFunds reads mDestAddress, and
     * sendAssets reads only the keys of mTransfers.
     */
    public static class BtcTxConfiguration extends TxConfiguration {
        String mDestAddress;
        Map<String, Long> mTransfers;

        public BtcTxConfiguration setDestAddress(String destAddress) {
            this.mDestAddress = destAddress;
            return this;
        }

        public BtcTxConfiguration setTransfers(Map<String, Long> transfers) {
            this.mTransfers = transfers;
            return this;
        }
    }
}
