/*
 * Returns the product store's gift card purchase items as one use case result, emitting the List
 * that getAvailableGiftCards produces without change.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.stores.ProductsDataStore;
import org.mimerel.presentation.ui.items.ProductPurchaseItem;

import rx.Observable;

public class GetAvailableGiftCards extends UseCase<List<ProductPurchaseItem>> {

    ProductsDataStore mProductsDataStore;

    public GetAvailableGiftCards(ProductsDataStore productsDataStore) {
        mProductsDataStore = productsDataStore;
    }

    @Override
    public Observable<List<ProductPurchaseItem>> buildUseCaseObservable() {
        return mProductsDataStore.getAvailableGiftCards();
    }
}
