/*
 * Buys a product with gems by reading the current ledger index from the gem store and feeding it,
 * with the product id, into a purchase request. The inherited wrapper then syncs wallet data on
 * each emitted result. The store passed in must be a GemWalletDataStore, since buildObservable
 * casts it.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.GemWalletDataStore;
import org.mimerel.data.stores.WalletDataStore;

import rx.Observable;
import rx.functions.Func1;

public class PurchaseProductGems extends RefreshWalletUseCase {

    String mPinHash;
    String mProductId;

    public PurchaseProductGems(WalletDataStore walletDataStore) {
        super(walletDataStore);
    }

    @Override
    protected Observable buildObservable() {
        return ((GemWalletDataStore)mWalletDataStore)
                .getLedgerIndex()
                .flatMap(new Func1<Long, Observable<?>>() {
                    @Override
                    public Observable<?> call(Long aLong) {
                        return mWalletDataStore.purchaseWithAsset(new GemWalletDataStore.GemTxConfiguration()
                                .setProductId(mProductId)
                                .setLedgerIndex(aLong));
                    }
                });
    }

    public PurchaseProductGems setPinHash(String pinHash) {
        mPinHash = pinHash;
        return this;
    }

    public PurchaseProductGems setProductId(String productId) {
        mProductId = productId;
        return this;
    }
}
