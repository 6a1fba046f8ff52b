/*
 * Loads the list of gift cards that can be bought and shows it in the view. initializeView stores
 * the view and at once subscribes to the GetAvailableGiftCards observable. Side-effect hooks on
 * that stream show progress on subscribe, pass each emitted list to the view, hide progress on
 * completion, and on error hide progress and post an alert. The subscription goes through
 * subscribeNetwork with a default BaseSubscriber, so it is not kept in the base class's
 * subscription list.
 */
package org.mimerel.presentation.presenters;

import java.util.List;

import org.mimerel.domain.useCases.online.GetAvailableGiftCards;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IGiftCardsPresenterView;
import org.mimerel.presentation.ui.items.ProductPurchaseItem;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.Utils;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class GiftCardsPresenter extends Presenter<IGiftCardsPresenterView> {

    GetAvailableGiftCards mGetAvailableGiftCards;

    private IGiftCardsPresenterView mView;

    /*package*/ GiftCardsPresenter(GetAvailableGiftCards getAvailableGiftCards) {
        this.mGetAvailableGiftCards = getAvailableGiftCards;
    }

    @Override
    public void initializeView(IGiftCardsPresenterView view) {
        this.mView = view;
        // Loading starts as soon as a view is attached; mView must be set first because every hook
        // calls it.
        initializeAvailableGiftCards();
    }

    private void initializeAvailableGiftCards() {
        Observable<List<ProductPurchaseItem>> list = mGetAvailableGiftCards.asObservable();

        subscribeNetwork(
                list
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mView.needShowProgress("Updating Gift Cards...");
                            }
                        })
                        .doOnNext(new Action1<List<ProductPurchaseItem>>() {
                            @Override
                            public void call(List<ProductPurchaseItem> productPurchaseItems) {
                                mView.showGiftCards(productPurchaseItems);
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
                            public void onError(final RxJavaUtil.InternalError error) {
                                mView.needHideProgress();
                                // The alert text is built inside the runnable passed to
                                // Utils.runOnUIThread, with 300L as its second argument.
                                Utils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String msg = error.getReadableText();
                                        // Connectivity errors get a localized resource string in
                                        // place of the error's own readable text.
                                        if(error.isNetworkConnectivityException()) {
                                            msg = mView.getContext().getString(R.string.GemsNoDataHaveNetwork);
                                        }
                                        mView.needShowErrorAlert(msg);
                                    }
                                }, 300L);
                            }
                        })
        );
    }
}
