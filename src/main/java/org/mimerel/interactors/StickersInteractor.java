/*
 * Keeps two sticker catalogs: a purchasable sticker list fetched through IGemsApi, and a fixed
 * table of priced stickers keyed by a long document id. updateAvailableStickers runs an RxJava
 * chain whose Subscriber clears the shared mStickerPurchaseItems list on start, appends each
 * converted product, and reports progress through the optional Listener. getStickerPurchaseItems
 * later filters that same list against installed sticker sets and sorts it in place, so what it
 * returns depends on how far the last sync has got. getValuedItem and getValuedSticker are lookups
 * in the table built in the constructor.
 */
package org.mimerel.interactors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.mimerel.entities.realm.Product;
import org.mimerel.entities.shop.items.StickerPurchaseItem;
import org.mimerel.entities.valuedItem.StickerValuedItem;
import org.mimerel.getgems.data.net.IGemsApi;
import org.mimerel.getgems.data.net.model.GetStoreProductResponse;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.util.LoggerImpl;
import org.telegram.messenger.TLRPC;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StickersInteractor {

    private static final String TAG = StickersInteractor.class.getSimpleName();

    /**
     * Callbacks for one sync run: onSync comes from the subscriber's onStart, then either
     * onSyncFinished on completion or onSyncError with the failure's localized message.
     */
    public interface Listener {

        void onSync();

        void onSyncFinished();

        void onSyncError(String errorMessage);
    }
    private final IGemsApi mIGemsApi;

    /**
     * Shared by the Subscriber, which rebuilds it during a sync, and getStickerPurchaseItems,
     * which filters and sorts it in place and hands back this same instance rather than a copy.
     */
    private final List<StickerPurchaseItem> mStickerPurchaseItems;
    private Listener mListener;
    /**
     * Package-private table from a sticker document id to its display name, price and currency;
     * filled once in the constructor and only read afterwards, by getValuedItem and
     * getValuedSticker.
     */
    HashMap<Long, StickerValuedItem> mValuedStickerMap;

    public StickersInteractor(IGemsApi iGemsApi) {
        mStickerPurchaseItems = new ArrayList<StickerPurchaseItem>();

        mValuedStickerMap = new HashMap<>();
        mIGemsApi = iGemsApi;

        // Each StickerValuedItem instance is stored once and handed out by reference, so
        // setDocument in getValuedItem changes the single entry that every later caller sees.
        mValuedStickerMap.put(148916222778409240L, new StickerValuedItem("Coffee", 2.5, Currency.USD));  // 148916222778409240
        mValuedStickerMap.put(148916222778409232L, new StickerValuedItem("Burger", 5.0, Currency.USD));  // 148916222778409232
        mValuedStickerMap.put(148916222778409228L, new StickerValuedItem("Balloon", 2.0, Currency.USD));  // 148916222778409228
        mValuedStickerMap.put(148916222778409230L, new StickerValuedItem("Beer", 4.0, Currency.USD));  // 148916222778409230
        mValuedStickerMap.put(148916222778409234L, new StickerValuedItem("Piece of Cake", 3.0, Currency.USD));  // 148916222778409234
        mValuedStickerMap.put(148916222778409236L, new StickerValuedItem("Candy", 0.5, Currency.USD));  // 148916222778409236
        mValuedStickerMap.put(148916222778409238L, new StickerValuedItem("Chocolate", 1.0, Currency.USD));  // 148916222778409238
        mValuedStickerMap.put(148916222778409242L, new StickerValuedItem("Bouquet Flowers", 10.0, Currency.USD));  // 148916222778409242
        mValuedStickerMap.put(148916222778409244L, new StickerValuedItem("Vanilla ice cream", 4.0, Currency.USD));  // 148916222778409244
        mValuedStickerMap.put(148916222778409246L, new StickerValuedItem("Movie Ticket", 7.5, Currency.USD));  // 148916222778409246
        mValuedStickerMap.put(148916222778409248L, new StickerValuedItem("Slice of Pizza", 3.0, Currency.USD));  // 148916222778409248
        mValuedStickerMap.put(148916222778409250L, new StickerValuedItem("Wine Bottle", 12.0, Currency.USD));  // 148916222778409250

        // These entries are priced in Currency.GEM rather than Currency.USD; an id put twice would
        // keep only the later value.
        mValuedStickerMap.put(148916222778409257L, new StickerValuedItem("Banana", 25.0, Currency.GEM));  // 148916222778409257
        mValuedStickerMap.put(148916222778409259L, new StickerValuedItem("Piece of Bread", 2.0, Currency.GEM));  // 148916222778409259
        mValuedStickerMap.put(148916222778409261L, new StickerValuedItem("Chocolate Chip Cookie", 10.0, Currency.GEM));  // 148916222778409261
        mValuedStickerMap.put(148916222778409263L, new StickerValuedItem("Dead Fish", 1.0, Currency.GEM));  // 148916222778409263
        mValuedStickerMap.put(148916222778409265L, new StickerValuedItem("Mushroom", 5.0, Currency.GEM));  // 148916222778409265
    }

    /**
     * Starts an asynchronous sync and returns at once; results arrive only through the Subscriber,
     * so the Listener must be set beforehand to hear about completion. Each call creates its own
     * Subscriber, and all of them write into the shared mStickerPurchaseItems.
     */
    public void updateAvailableStickers() {

        // The request is subscribed on the io scheduler, while everything after observeOn,
        // including the flatMaps and the Subscriber callbacks, runs on the Android main thread,
        // which keeps the list mutations on one thread.
        mIGemsApi.getAvailableStickerStore()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<GetStoreProductResponse, Observable<List<org.mimerel.getgems.data.net.model.Product>>>() {
                    @Override
                    public Observable<List<org.mimerel.getgems.data.net.model.Product>> call(GetStoreProductResponse response) {
                        // An unsuccessful response is turned into an exception, which RxJava
                        // routes to Subscriber.onError, so the server's error text reaches
                        // onSyncError.
                        if (!response.isSuccess()) {
                            throw new RuntimeException(response.getError());
                        }

                        return Observable.just(response.getProducts());
                    }
                })
                .flatMap(new Func1<List<org.mimerel.getgems.data.net.model.Product>, Observable<org.mimerel.getgems.data.net.model.Product>>() {
                    @Override
                    public Observable<org.mimerel.getgems.data.net.model.Product> call(List<org.mimerel.getgems.data.net.model.Product> products) {
                        // Splits the product list into single emissions so each product becomes
                        // its own StickerPurchaseItem; an empty list goes straight to onCompleted.
                        return Observable.from(products);
                    }
                })
                .flatMap(new Func1<org.mimerel.getgems.data.net.model.Product, Observable<Product>>() {
                    @Override
                    public Observable<Product> call(org.mimerel.getgems.data.net.model.Product product) {
                        return Observable.just(new Product(product));
                    }
                })
                .map(new Func1<Product, StickerPurchaseItem>() {
                    @Override
                    public StickerPurchaseItem call(Product product) {
                        return new StickerPurchaseItem(product);
                    }
                })
                .subscribe(new Subscriber());
    }

    /**
     * Drops purchasable items whose Telegram package name matches the short_name of an installed
     * sticker set, then stores the survivors back into mStickerPurchaseItems sorted by display
     * name. Example: items A (pack x) and B (pack y) with an installed set named y leave only A.
     * Sets with a null set or null short_name are skipped.
     */
    public List<StickerPurchaseItem> getStickerPurchaseItems(ArrayList<TLRPC.TL_messages_stickerSet> stickerSets) {
        // Works on a copy so removals don't disturb the shared list until it is replaced in one
        // clear-and-addAll step.
        List<StickerPurchaseItem> telegramStickers = new ArrayList<>(mStickerPurchaseItems);
        for (TLRPC.TL_messages_stickerSet stickerSet : stickerSets) {
            // remove drops only the first item with that package name, so further items sharing it
            // stay in the list.
            if (stickerSet.set != null && stickerSet.set.short_name != null && contains(telegramStickers, stickerSet.set.short_name)) {
                remove(telegramStickers, stickerSet.set.short_name);
            }
        }
        mStickerPurchaseItems.clear();
        mStickerPurchaseItems.addAll(telegramStickers);

        // String.compareTo is case-sensitive, so names starting with an uppercase letter sort
        // before those starting with a lowercase one.
        Collections.sort(mStickerPurchaseItems, new Comparator<StickerPurchaseItem>() {
            @Override
            public int compare(StickerPurchaseItem lhs, StickerPurchaseItem rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });

        // Returns the internal list itself; a later sync clears and refills the very object the
        // caller holds.
        return mStickerPurchaseItems;
    }

    /**
     * Linear scan by Telegram package name; the parameter shadows the field, so it checks
     * whichever list is passed in.
     */
    private boolean contains(List<StickerPurchaseItem> mStickerPurchaseItems, String telegramPackage) {
        for (StickerPurchaseItem stickers : mStickerPurchaseItems) {
            if (stickers.getTelegramPackageName().equals(telegramPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most the first item whose package name equals telegramPackage; a null package or
     * no match leaves the list unchanged.
     */
    private void remove(List<StickerPurchaseItem> mStickerPurchaseItems, String telegramPackage) {
        if (telegramPackage != null) {
            StickerPurchaseItem stickerToRemove = null;
            for (StickerPurchaseItem stickers : mStickerPurchaseItems) {
                if (stickers.getTelegramPackageName().equals(telegramPackage)) {
                    stickerToRemove = stickers;
                    break;
                }
            }
            if (stickerToRemove != null) {
                mStickerPurchaseItems.remove(stickerToRemove);
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


    /**
     * Bridges the Rx stream to the shared list and the Listener; onStart runs before any item is
     * delivered, so the list is emptied before the fresh items are appended.
     */
    private final class Subscriber extends rx.Subscriber<StickerPurchaseItem> {
        @Override
        public void onCompleted() {
            // Unsubscribes on the terminal event, then reports completion however many items
            // arrived, including none.
            unsubscribe();
            if (mListener != null) {
                mListener.onSyncFinished();
            }
        }

        @Override
        public void onError(Throwable e) {
            unsubscribe();
            LoggerImpl.error(TAG, e.getLocalizedMessage());

            if (mListener != null) {
                mListener.onSyncError(e.getLocalizedMessage());
            }
        }

        @Override
        public void onNext(StickerPurchaseItem sticker) {
            mStickerPurchaseItems.add(sticker);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Clearing here rather than in updateAvailableStickers keeps the old list visible
            // until the subscription actually starts.
            mStickerPurchaseItems.clear();

            if (mListener != null) {
                mListener.onSync();
            }
        }


    }

    /**
     * Looks up the price entry by the document's id and attaches the document to it; a document
     * not in the table returns null and nothing is changed.
     */
    public StickerValuedItem getValuedItem(TLRPC.Document document) {
        StickerValuedItem stickerValuedItem = mValuedStickerMap.get(document.id);
        if (stickerValuedItem != null) {
            stickerValuedItem.setDocument(document);
        }
        return stickerValuedItem;
    }

    /**
     * Same table lookup by raw id, without attaching a document.
     */
    public StickerValuedItem getValuedSticker(long id) {
        return mValuedStickerMap.get(id);
    }

}
