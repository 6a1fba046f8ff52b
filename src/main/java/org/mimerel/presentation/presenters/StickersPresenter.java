/*
 * Loads the sticker packs available for purchase and handles buying one. The loaded list is
 * filtered against the packs reported installed by an optional LocalStickerSupplier, sorted by
 * display name and shown. buySticker builds a purchase transaction paid from the gem wallet. On
 * success it installs the pack through the view, removes the item from the store list and
 * refreshes it. Filtering and sorting only happen if the supplier was set before the list arrives.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mimerel.GetGemsLib;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.useCases.online.GetAvailableStickers;
import org.mimerel.domain.useCases.online.ProcessTransaction;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IStickersPresenterView;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.Utils;

import rx.functions.Action0;
import rx.functions.Action1;

public class StickersPresenter extends Presenter<IStickersPresenterView> {
    private static final String TAG = StickersPresenter.class.getSimpleName();
    private final ProcessTransaction mProcessTransaction;

    private Context mContext;
    private IStickersPresenterView mView;
    /**
     * Optional; while null, postProcess leaves the loaded list unfiltered and in its original
     * order.
     */
    private LocalStickerSupplier mLocalStickerSupplier;
    private GetAvailableStickers mGetAvailableStickers;


    public StickersPresenter(GetAvailableStickers getAvailableStickers, ProcessTransaction processTransaction) {
        mGetAvailableStickers = getAvailableStickers;
        mProcessTransaction = processTransaction;
    }

    /**
     * Must be called before the available-stickers observable emits for its filtering to apply.
     */
    public void setLocalStickerSupplier(LocalStickerSupplier supplier) {
        mLocalStickerSupplier = supplier;
    }

    @Override
    public void initializeView(IStickersPresenterView view) {
        mView = view;
        mContext = mView.getContext();

        initializeStickerList();
    }

    private void initializeStickerList() {
        subscribeNetwork(mGetAvailableStickers
                .asObservable()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.needShowProgress("Collecting Available Stickers...");
                    }
                })
                .doOnNext(new Action1<List<StickerPurchaseItem>>() {
                    @Override
                    public void call(List<StickerPurchaseItem> items) {
                        // postProcess edits the list in place, so showList receives the filtered,
                        // sorted list.
                        postProcess(items);
                        mView.showList(items);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        mView.needHideProgress();
                    }
                })
                .doOnError(new RxJavaUtil.OnError() {
                    @Override
                    public void onError(final RxJavaUtil.InternalError e) {
                        // Progress is hidden at once, while the alert is posted to the UI thread
                        // with a delay of 300 and skipped if mView is null by then; connectivity
                        // errors show GemsNoDataHaveNetwork instead of the readable text.
                        mView.needHideProgress();
                        Utils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                String s = e.getReadableText();
                                if (mView != null) {
                                    mView.needShowErrorAlert(e.isNetworkConnectivityException() ? mView.getContext().getString(R.string.GemsNoDataHaveNetwork) : s);
                                }
                            }
                        }, 300);


                    }
                })
        );
    }

    public void buySticker(final StickerPurchaseItem item) {

        // The gem wallet from GetGemsLib is used as the wallet currency for every purchase,
        // whatever the item's display currency.
        Wallet fakeWallet = GetGemsLib.getInstance().getGemWallet();


        // No amount is set on the builder here; the destination is built from the context and the
        // item.
        TransactionProcessor transaction = new TransactionProcessor.Builder(mContext)
                .setTransactionCurrency(item.getDisplayCurrency())
                .setWalletCurrency(fakeWallet)
                .setDestination(new TransactionProcessor.PurchaseDestination(mContext, item))
                .setCallback(new TransactionProcessor.TransactionCallback() {
                    @Override
                    public void onTransactionSuccess(TransactionProcessor transaction) {
                        mView.needHideProgress();
                        Logger.info(TAG, "on Purchase Success: " + transaction);

                        // The pack name comes from getTelegramPackageName, the same value used to
                        // match installed stickers in postProcess.
                        mView.addStickerPack(item.getTelegramPackageName());
                        mView.removeFromStore(item);
                        mView.refreshShopList();
                    }

                    @Override
                    public void onTransactionFailure(TransactionProcessor transaction, String reason) {
                        mView.needHideProgress();
                        mView.needShowErrorAlert(reason);
                    }

                    @Override
                    public void onTransactionStartInProgress(TransactionProcessor transaction) {
                        mView.needShowProgress();
                    }
                })
                .build();

        mProcessTransaction.setTransaction(transaction);
        mProcessTransaction.execute();
    }

    private void postProcess(List<StickerPurchaseItem> items) {
        if (mLocalStickerSupplier != null) {
            // The supplier must return a non-null list, because it is iterated directly.
            List<String> owned = mLocalStickerSupplier.getInstalledStickers();

            // Purge the owned stickers
            for (String stickerName : owned) {
                // Matching is case-insensitive, and each owned name removes at most one item:
                // owned "cats" removes one item named "Cats", and a second "Cats" entry would
                // stay.
                if (contains(items, stickerName)) {
                    remove(items, stickerName);
                }
            }

            // Ordering uses String.compareTo, which is case-sensitive: "Zoo" sorts before "apple"
            // because uppercase letters have lower code points.
            Collections.sort(items, new Comparator<StickerPurchaseItem>() {
                @Override
                public int compare(StickerPurchaseItem lhs, StickerPurchaseItem rhs) {
                    return lhs.getDisplayName().compareTo(rhs.getDisplayName());
                }
            });
        }
    }

    /**
     * Linear case-insensitive scan; a null name never matches, since equalsIgnoreCase(null)
     * returns false.
     */
    private boolean contains(List<StickerPurchaseItem> items, String name) {
        for (StickerPurchaseItem item : items) {
            if (item.getTelegramPackageName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first item whose package name matches, ignoring case; a null name removes
     * nothing.
     */
    private void remove(List<StickerPurchaseItem> items, String name) {
        if (name != null) {
            StickerPurchaseItem toBeRemoved = null;
            for (StickerPurchaseItem item : items) {
                if (item.getTelegramPackageName().equalsIgnoreCase(name)) {
                    toBeRemoved = item;
                    break;
                }
            }

            if (toBeRemoved != null) {
                // The removal happens after the loop has exited through break, so the list is
                // never changed while it is being iterated.
                items.remove(toBeRemoved);
            }
        }
    }

    /**
     * Helper interface - fetch list of owned stickers
     */
    public interface LocalStickerSupplier {
        /**
         * Returned names are compared case-insensitively with each item's getTelegramPackageName
         * value.
         */
        List<String> getInstalledStickers();
    }

}
