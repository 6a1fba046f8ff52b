/*
 * Backs the chat screen's payments and invite banner. createTransaction builds a
 * TransactionProcessor whose callback sends progress, errors, sent messages and results to the
 * view, and processTransaction hands it to the ProcessTransaction use case to run. For a
 * participant who is not a bot, user data is fetched first, and only on completion does the
 * presenter check whether to show an invite banner. The banner's delegate either sends the
 * referral message or delays the invite. initializeView must run first, because it sets the view
 * and the Context that the builder and the referral text use.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;
import android.text.Editable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import org.mimerel.ITelegramHelper;
import org.mimerel.IValuedItem;
import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.valuedItem.StickerValuedItem;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.useCases.offline.InviteBannerUseCases;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.domain.useCases.online.GetGemsUserData;
import org.mimerel.domain.useCases.online.ProcessTransaction;
import org.mimerel.presentation.interfaces.IChatPresenterView;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.ValuedStickerWrapper;
import org.mimerel.util.adapters.UserObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatPresenter extends Presenter<IChatPresenterView> {
    private static final String TAG = ChatPresenter.class.getSimpleName();
    private final ProcessTransaction mProcessTransaction;
    private final InviteBannerUseCases mInviteBannerUseCases;
    private final ITelegramHelper mTelegramHelper;
    private final GetGemsUserData mGetGemsUserData;
    private IChatPresenterView mView;
    /**
     * Taken from the view in initializeView; it is null before that.
     */
    private Context mContext;

    public ChatPresenter(ITelegramHelper telegramHelper, ProcessTransaction processTransaction, InviteBannerUseCases inviteBannerUseCases, GetGemsUserData getGemsUserData) {
        mProcessTransaction = processTransaction;
        mInviteBannerUseCases = inviteBannerUseCases;
        mTelegramHelper = telegramHelper;
        mGetGemsUserData = getGemsUserData;
    }

    @Override
    public void initializeView(IChatPresenterView view) {
        mView = view;
        mContext = mView.getContext();
    }

    public void processTransaction(TransactionProcessor transaction) {
        // The transaction is set on the use case just before execute; results come back through
        // the callback built in createTransaction.
        mProcessTransaction.setTransaction(transaction);
        mProcessTransaction.execute();
    }

    public TransactionProcessor createTransaction(
            BigDecimal amount,
            Currency transactionCurrency,
            Wallet walletCurrency,
            TransactionProcessor.Destination destination,
            boolean isTip) {
        // Each callback method below updates the view for one processor event.
        return new TransactionProcessor.Builder(mContext)
                .setAmount(amount)
                .setTransactionCurrency(transactionCurrency)
                .setWalletCurrency(walletCurrency)
                .setDestination(destination)
                .setIsTip(isTip)
                .setCallback(new TransactionProcessor.TransactionCallback() {
                    @Override
                    public void onTransactionSuccess(TransactionProcessor processor) {
                        Logger.info(TAG, "onSendCurrencySuccess: " + processor);
                        mView.needHideProgress();
                        // Progress is hidden before the success handling runs.
                        ChatPresenter.this.onTransactionSuccess(processor);
                    }

                    @Override
                    public void onTransactionFailure(TransactionProcessor processor, String description) {
                        // On failure the keyboard and progress are hidden, then the processor's
                        // description is shown as an alert.
                        mView.hideKeyboard();
                        mView.needHideProgress();
                        mView.needShowErrorAlert(description);
                    }

                    @Override
                    public void onTransactionStartInProgress(TransactionProcessor processor) {
                        mView.hideKeyboard();
                        mView.needShowProgress();
                    }

                    @Override
                    public void onTransactionStopInProgress(TransactionProcessor processor) {
                        mView.hideKeyboard();
                        mView.needHideProgress();
                    }

                    @Override
                    public void onTransactionMessage(TransactionProcessor processor, String message) {
                        Logger.info(TAG, "onTransactionMessage");
                        ChatPresenter.this.onTransactionMessage(processor, message);
                    }
                })
                .build();
    }

    private void onTransactionSuccess(TransactionProcessor processor) {
        IValuedItem valuedItem = processor.getValuedItem();
        // With a null valued item nothing happens. Any non-null item clears the chat input, and a
        // sticker item is first handed to the view with an empty list and its own callback.
        if (valuedItem != null) {
            if (valuedItem instanceof StickerValuedItem) {
                Object doc = ((StickerValuedItem) valuedItem).getDocument();
                ValuedStickerWrapper.Callback callback = ((StickerValuedItem) valuedItem).getCallback();
                mView.processValuedSticker(doc, new ArrayList<>(), callback);
            }
            mView.clearChatTextEnterView();
        }
    }

    private void onTransactionMessage(TransactionProcessor processor, String message) {
        // The message is wrapped in an Editable and sent as chat text, then the tipped user is
        // cleared.
        mView.processText(Editable.Factory.getInstance().newEditable(message));
        mView.clearTippedUser();
    }

    public void checkParticipant(final UserObject user) {
        // Bots are skipped. For others the user data is fetched with setForceApi(false), and the
        // banner check runs only on completion, so an error means no banner.
        if (!user.isBot()) {
            subscribeNetwork(mGetGemsUserData.setTelegramIds(Collections.singletonList(user.getTelegramId())).setForceApi(false).asObservable().doOnCompleted(new Action0() {
                @Override
                public void call() {
                    decideIfToShowInviteBanner(user);
                }
            }));
        }
    }

    public void decideIfToShowInviteBanner(final UserObject user) {
        // A null user shows no banner.
        if (user != null) {
            // Only true values pass, so a false answer ends the stream without showing anything.
            mInviteBannerUseCases.needToShowChatInvite(user).filter(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean aBoolean) {
                    return aBoolean;
                }
            }).compose(RxJavaUtil.<Boolean>applySchedulers()).doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    GemsInviteBanner.Delegate delegate = new GemsInviteBanner.Delegate() {
                        @Override
                        public void onAction(int telegramId) {
                            // The referral text is sent to the banner's user, the invite is
                            // recorded, the banner closes and a share event with chat origin is
                            // tracked.
                            mTelegramHelper.sendMessage(ReferralLinkUseCases.getInviteTelegramString(mContext), telegramId, false);
                            mInviteBannerUseCases.applyChatInvite(telegramId);
                            mView.closeInviteBanner();
                            mView.trackEvent(new ShareEvent().originChat());
                        }

                        @Override
                        public void onDismiss(int telegramId) {
                            // Dismissing delays the invite for that user instead of recording it.
                            mInviteBannerUseCases.delayChatInvite(telegramId);
                            mView.closeInviteBanner();
                        }
                    };
                    // The banner is shown only while a view is attached.
                    if (mView != null) {
                        mView.showInviteBanner(user, delegate);
                    }
                }
            }).subscribe(new BaseSubscriber(TAG));
        }
    }
}
