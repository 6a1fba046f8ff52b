/*
 * Fetches gift-card products from the Gems API with RxJava and collects them as
 * ProductPurchaseItem objects, reporting progress to an optional Listener. In updateGiftCardItems
 * the chain checks the response, splits the product list into single products and wraps each one
 * first as a Realm Product, then as a ProductPurchaseItem. The inner Subscriber clears the list on
 * start, appends each item and tells the listener on completion or error. getProductPurchaseItems
 * returns the same list the subscriber fills.
 */
package org.mimerel.interactors;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.entities.realm.Product;
import org.mimerel.entities.shop.items.ProductPurchaseItem;
import org.mimerel.getgems.data.net.IGemsApi;
import org.mimerel.getgems.data.net.model.GetStoreProductResponse;
import org.mimerel.util.LoggerImpl;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GiftCardsInteractor {

    private final static String  TAG = GiftCardsInteractor.class.getSimpleName();

    public interface Listener {
        void onSync();
        void onSyncError(String message);
        void onSyncFinished();
    }

    /**
     * An inner, non-static class, so it writes the outer list and reads whichever listener is set
     * at the moment each event arrives.
     */
    private final class Subscriber extends rx.Subscriber<ProductPurchaseItem> {

        @Override
        public void onCompleted() {
            // Unsubscribes on either terminal event, so each update call releases its own
            // subscription when it ends.
            unsubscribe();

            if (mListener != null) mListener.onSyncFinished();
        }

        @Override
        public void onError(Throwable e) {
            unsubscribe();

            LoggerImpl.error(TAG, e.getLocalizedMessage());

            if (mListener != null) mListener.onSyncError(e.getLocalizedMessage());
        }

        @Override
        public void onNext(ProductPurchaseItem productPurchaseItem) {
            mProductPurchaseItems.add(productPurchaseItem);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Cleared at the start of every update, so a new sync replaces the old items; while a
            // sync runs the list holds only the items received so far.
            mProductPurchaseItems.clear();

            if (mListener != null) mListener.onSync();
        }
    }

    private List<ProductPurchaseItem> mProductPurchaseItems = new ArrayList<>();
    private final IGemsApi mIGemsApi;
    private Listener mListener;

    public GiftCardsInteractor(IGemsApi api) {
        mIGemsApi = api;
    }

    public List<ProductPurchaseItem> getProductPurchaseItems() {
        return mProductPurchaseItems;
    }

    public void updateGiftCardItems() {

        // subscribeOn(io) runs the request off the main thread. observeOn(mainThread) makes the
        // mapping steps and every subscriber callback, and so every change to the list, run on the
        // main thread.
        mIGemsApi.getAvailableGiftCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<GetStoreProductResponse, Observable<List<org.mimerel.getgems.data.net.model.Product>>>() {
                    @Override
                    public Observable<List<org.mimerel.getgems.data.net.model.Product>> call(GetStoreProductResponse response) {

                        // A failed response becomes a RuntimeException carrying the server's error
                        // text, which Rx sends to onError and so to onSyncError.
                        if (!response.isSuccess()) {
                            throw new RuntimeException(response.getError());
                        }

                        return Observable.just(response.getProducts());
                    }
                })
                .flatMap(new Func1<List<org.mimerel.getgems.data.net.model.Product>, Observable<org.mimerel.getgems.data.net.model.Product>>() {
                    @Override
                    public Observable<org.mimerel.getgems.data.net.model.Product> call(List<org.mimerel.getgems.data.net.model.Product> products) {
                        // Emits one product per list entry, in list order, so the items keep the
                        // server's order.
                        return Observable.from(products);
                    }
                })
                .flatMap(new Func1<org.mimerel.getgems.data.net.model.Product, Observable<Product>>() {
                    @Override
                    public Observable<Product> call(org.mimerel.getgems.data.net.model.Product product) {
                        return Observable.just(new Product(product));
                    }
                })
                .map(new Func1<Product, ProductPurchaseItem>() {
                    @Override
                    public ProductPurchaseItem call(Product product) {
                        return new ProductPurchaseItem(product);
                    }
                })
                .subscribe(new Subscriber());
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }
}
