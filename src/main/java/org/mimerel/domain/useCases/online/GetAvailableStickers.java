/*
 * Gathers sticker purchase items into one list. toList buffers every item the store emits and
 * sends a single List once the source completes, or an empty List if there were none.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.stores.ProductsDataStore;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;

import rx.Observable;

public class GetAvailableStickers extends UseCase<List<StickerPurchaseItem>> {

    ProductsDataStore mProductsDataStore;

    public GetAvailableStickers(ProductsDataStore productsDataStore) {
        mProductsDataStore = productsDataStore;
    }

    @Override
    public Observable<List<StickerPurchaseItem>> buildUseCaseObservable() {
        return mProductsDataStore.getAvailableStickers().toList();
    }
}
