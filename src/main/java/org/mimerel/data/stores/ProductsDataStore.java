/*
 * Serves the product catalogue. It streams sticker-store products and gift cards from the gems
 * API, wrapping each one in a purchase item tied to the gems wallet. Valued-sticker lookups are
 * answered from a fixed in-memory table that the constructor fills. Stickers are emitted one by
 * one, while gift cards arrive as a single list.
 */
package org.mimerel.data.stores;

import io.swagger.client.model.ProductByType;

import java.util.HashMap;
import java.util.List;

import org.mimerel.IValuedStickerCenter;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.valuedItem.StickerValuedItem;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.ProductCache;
import org.mimerel.presentation.ui.items.ProductPurchaseItem;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;

import rx.Observable;
import rx.functions.Func1;

/**
 * The IValuedStickerCenter contract is met by getValuedSticker, which reads only the local table
 * and never calls the API.
 */
public class ProductsDataStore extends BaseDataStore<ProductCache> implements IValuedStickerCenter {
    /**
     * Given to every purchase item this store builds.
     */
    private final Wallet mWallet;
    private IGemsApi mIGemsApi;

    /**
     * Maps a product id to its name, price and currency. The constructor fills it once, and it is
     * package-private, so same-package code can read or change it directly.
     */
    HashMap<Long, StickerValuedItem> mValuedStickerMap = new HashMap<>();

    public ProductsDataStore(IGemsApi gemsApi, ProductCache cache, Wallet gemsWallet) {
        super(cache);
        mIGemsApi = gemsApi;
        mWallet = gemsWallet;

        // The table must be filled here so that getValuedSticker works as soon as the object
        // exists.
        initValuedStickers();
    }

    /**
     * Twelve entries are priced in USD and five in GEM. Adding a sticker means adding its product
     * id here with its price and currency.
     */
    private void initValuedStickers() {
        mValuedStickerMap.put(148916222778409240L, new StickerValuedItem("Coffee", 2.5, Currency.USD));
        mValuedStickerMap.put(148916222778409232L, new StickerValuedItem("Burger", 5.0, Currency.USD));
        mValuedStickerMap.put(148916222778409228L, new StickerValuedItem("Balloon", 2.0, Currency.USD));
        mValuedStickerMap.put(148916222778409230L, new StickerValuedItem("Beer", 4.0, Currency.USD));
        mValuedStickerMap.put(148916222778409234L, new StickerValuedItem("Piece of Cake", 3.0, Currency.USD));
        mValuedStickerMap.put(148916222778409236L, new StickerValuedItem("Candy", 0.5, Currency.USD));
        mValuedStickerMap.put(148916222778409238L, new StickerValuedItem("Chocolate", 1.0, Currency.USD));

        mValuedStickerMap.put(148916222778409242L, new StickerValuedItem("Bouquet Flowers", 10.0, Currency.USD));
        mValuedStickerMap.put(148916222778409244L, new StickerValuedItem("Vanilla ice cream", 4.0, Currency.USD));
        mValuedStickerMap.put(148916222778409246L, new StickerValuedItem("Movie Ticket", 7.5, Currency.USD));
        mValuedStickerMap.put(148916222778409248L, new StickerValuedItem("Slice of Pizza", 3.0, Currency.USD));
        mValuedStickerMap.put(148916222778409250L, new StickerValuedItem("Wine Bottle", 12.0, Currency.USD));

        mValuedStickerMap.put(148916222778409257L, new StickerValuedItem("Banana", 25.0, Currency.GEM));
        mValuedStickerMap.put(148916222778409259L, new StickerValuedItem("Piece of Bread", 2.0, Currency.GEM));
        mValuedStickerMap.put(148916222778409261L, new StickerValuedItem("Chocolate Chip Cookie", 10.0, Currency.GEM));
        mValuedStickerMap.put(148916222778409263L, new StickerValuedItem("Dead Fish", 1.0, Currency.GEM));
        mValuedStickerMap.put(148916222778409265L, new StickerValuedItem("Mushroom", 5.0, Currency.GEM));
    }

    /**
     * Emits each sticker as a separate item rather than a list, unlike getAvailableGiftCards.
     * Every product becomes a Product and then a StickerPurchaseItem bound to mWallet.
     */
    public Observable<StickerPurchaseItem> getAvailableStickers() {
        return mIGemsApi.getAvailableStickerStore()
                .flatMap(new Func1<List<ProductByType>, Observable<ProductByType>>() {
                    @Override
                    public Observable<ProductByType> call(List<ProductByType> productByTypes) {
                        return Observable.from(productByTypes);
                    }
                })
                .flatMap(new Func1<ProductByType, Observable<Product>>() {
                    @Override
                    public Observable<Product> call(ProductByType productByType) {
                        // Wrapping the value with just inside flatMap gives the same result as a
                        // plain map.
                        return Observable.just(new Product(productByType));
                    }
                })
                .map(new Func1<Product, StickerPurchaseItem>() {
                    @Override
                    public StickerPurchaseItem call(Product product) {
                        return new StickerPurchaseItem(product, mWallet);
                    }
                });
    }

    @Override
    public StickerValuedItem getValuedSticker(long productId) {
        // Returns null for any id that is not in the table.
        return mValuedStickerMap.get(productId);
    }

    /**
     * The same conversion as for stickers, but toList collects the items, so one list is emitted
     * when the API completes. An empty response gives an empty list.
     */
    public Observable<List<ProductPurchaseItem>> getAvailableGiftCards() {
        return mIGemsApi.getAvailableGiftCards()
                .flatMap(new Func1<List<ProductByType>, Observable<ProductByType>>() {
                    @Override
                    public Observable<ProductByType> call(List<ProductByType> productByTypes) {
                        return Observable.from(productByTypes);
                    }
                })
                .map(new Func1<ProductByType, Product>() {
                    @Override
                    public Product call(ProductByType productByType) {
                        return new Product(productByType);
                    }
                })
                .map(new Func1<Product, ProductPurchaseItem>() {
                    @Override
                    public ProductPurchaseItem call(Product product) {
                        return new ProductPurchaseItem(product, mWallet);
                    }
                })
                .toList();
    }
}
