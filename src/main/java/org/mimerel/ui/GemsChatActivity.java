/*
 * Adds payments to the base chat screen: gems or bitcoin can go to the private-chat partner, to
 * group participants, or as a tip to the author of a message, and priced stickers start a
 * transaction. Amounts typed in the chat line arrive through the enter-view delegate, and amounts
 * entered in the slide-down currency panel arrive through the panel delegate; both paths build a
 * TransactionProcessor through the ChatPresenter and pass it to processTransaction. mTippedUser is
 * shared state: onTipClick or a priced sticker sent in reply sets it, single-user transactions
 * then pay that user instead of currentUser, and clearTippedUser resets it together with the reply
 * panel. onFragmentCreate must set the presenter before createView calls initializeView, and an
 * amount passed in the arguments is requested once on the first onResume.
 */
package org.mimerel.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mimerel.IStickerValuedItem;
import org.mimerel.analytics.mixpanel.events.StickerSentEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.transactions.TxDestinationFactory;
import org.mimerel.getgems.R;
import org.mimerel.messenger.GetGems;
import org.mimerel.messenger.KeyboardFlowController;
import org.mimerel.presentation.interfaces.IChatPresenterView;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.presenters.ChatPresenter;
import org.mimerel.presentation.presenters.GemsInviteBanner;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.ui.Components.GemsChatActivityEnterView;
import org.mimerel.util.Analytics;
import org.mimerel.util.LayoutHelper;
import org.mimerel.util.Logger;
import org.mimerel.util.StickerProductHelper;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.TelegramUtil;
import org.mimerel.util.ValuedStickerWrapper;
import org.mimerel.util.adapters.UserObject;
import org.galrotor.PayKey;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.AnimatorListenerAdapterProxy;
import org.telegram.messenger.AnimationCompat.AnimatorSetProxy;
import org.telegram.messenger.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.messenger.AnimationCompat.ViewProxy;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.ProfileActivity;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class GemsChatActivity extends ChatActivity implements IChatPresenterView {

    /**
     * Tag used for every Logger call here and for the BaseSubscriber in gemsOnChatDidLoad.
     */
    private static final String TAG = GemsChatActivity.class.getSimpleName();

    /**
     * processSelectedAttach intercepts attach_btc and attach_gem; it passes every other value to
     * the base class.
     */
    private static final int attach_btc = 7;
    public static final int attach_gem = 8;
    /**
     * Serves as the action-mode menu item id and as the option value placed first in the
     * tip-enabled message dialog.
     */
    private static final int tip_option_index = 917;

    /**
     * True while the currency panel is open; back and finish requests close the panel first and
     * leave the fragment open.
     */
    private boolean mAttachIsOpened;
    private GemsAttachCurrencyLayout mGemsAttachCurrencyLayout;

    /**
     * When non-null, single-user transactions pay this user instead of currentUser, and
     * createTransaction receives true as its last flag.
     */
    private TLRPC.User mTippedUser;

    /**
     * Invite mode comes from the arguments. It pre-fills the text, shows a success dialog after
     * sending, and deletes the dialog when the fragment finishes.
     */
    private boolean isInviteContacts;

    private GemsInviteBanner gemsInviteBanner;

    /**
     * matchInfo and pendingWallet describe a transaction requested through the arguments; onResume
     * consumes them once and sets both to null.
     */
    private Currency.MatchInfo matchInfo;
    private Wallet pendingWallet;
    /**
     * Set only by handleChatLineTransactionRequest; onResume passes it along with the pending
     * arguments, so it is null until a chat-line request has run.
     */
    private TransactionProcessor.Destination mDestination;
    /**
     * Latest contacts load request; onResume posts it again each time the screen returns.
     */
    private KeyboardFlowController.LoadUsersRequest mCurrentLoadUsersRequest;

    public GemsChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        // Null when the caller passed no amount; onResume then skips the pending request.
        matchInfo = (Currency.MatchInfo) arguments.getSerializable("matchInfo");
        // Any walletCurrency other than GEM, a missing one included, selects the bitcoin wallet,
        // so pendingWallet starts non-null.
        pendingWallet = Currency.GEM.equals(arguments.getSerializable("walletCurrency")) ? GetGems.gem() : GetGems.btc();

        isInviteContacts = arguments.getBoolean("is_invite_contact", false);
        final String textToSend = arguments.getString("text_to_send", null);
        // Saves the text under this dialog's "dialog_" key in mainconfig. commit writes
        // synchronously, so the value is stored before the view is created.
        if (isInviteContacts && textToSend != null) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("dialog_" + dialog_id, textToSend);
            edit.commit();
        }

        // The presenter must exist before checkParticipant below and before initializeView in
        // createView.
        setPresenter(PresenterFactory.getInstance().createChatPresenter());

        // Private chats only: asks the presenter to check the partner and posts a one-user contact
        // load request, which is kept so onResume can post it again.
        if (currentUser != null) {
            ((ChatPresenter) mPresenter).checkParticipant(TelegramUserUtil.convert(currentUser));
            mCurrentLoadUsersRequest = new KeyboardFlowController.LoadUsersRequest(false, Collections.singletonList(currentUser));
            TelegramUtil.getInstance().postUserContactsPublishSubject(mCurrentLoadUsersRequest);
        }

        // Defaults for the analytics call: with no user, chat or encrypted chat, the type stays
        // null, the id 0 and the name "Unknown"; encrypted chats also keep "Unknown".
        int id = 0;
        String type = null;
        String name = "Unknown";
        if (currentUser != null) {
            id = currentUser.id;
            type = currentUser.bot ? "bot" : "user";
            // The username is preferred; without one the name is first and last name joined by a
            // space, e.g. "Ann" and "Lee" give "Ann Lee".
            name = TextUtils.isEmpty(currentUser.username) ? currentUser.first_name + " " + currentUser.last_name : currentUser.username;
        } else if (currentChat != null) {
            type = currentChat instanceof TLRPC.TL_channel ? "channel" : "group";
            id = currentChat.id;
            name = currentChat.title;
        } else if (currentEncryptedChat != null) {
            type = "encrypted";
            id = currentEncryptedChat.user_id;
        }

        Analytics.trackChatViewed(type, id, name);
        return true;
    }

    @Override
    public View createView(Context context) {
        // super builds fragmentView and chatActivityEnterView; the casts below rely on the enter
        // view being a GemsChatActivityEnterView.
        super.createView(context);

        // Only channels are marked as broadcast; ordinary groups and private chats keep the
        // default.
        if (currentChat != null) {
            ((GemsChatActivityEnterView) chatActivityEnterView).setIsBroadcast(ChatObject.isChannel(currentChat));
        }

        ((GemsChatActivityEnterView) chatActivityEnterView).setInfo(info);
        ((GemsChatActivityEnterView) chatActivityEnterView).setGemsChatActivityEnterViewDelegate(new GemsChatActivityEnterView.GemsChatActivityEnterViewDelegate() {

            // An amount typed in the chat line; the recipient is resolved from the chat context in
            // handleChatLineTransactionRequest.
            @Override
            public void onTransactionRequest(final Currency.MatchInfo matchInfo, final Wallet wallet, List<Integer> mentionsIds) {
                handleChatLineTransactionRequest(matchInfo, wallet, mentionsIds);
            }

            @Override
            public void onSendSticker(TLRPC.Document sticker, List<Integer> mentionedUsersIds) {
                // processValuedSticker either sends a plain sticker through the base class or runs
                // a transaction first; the callback below does the actual send.
                processValuedSticker(sticker, mentionedUsersIds, new ValuedStickerWrapper.Callback() {

                    @Override
                    public void onSendSticker(Object sticker) {

                        // The analytics event classifies the sticker as regular when it has no
                        // priced item, otherwise as gem-valued or dollar-valued by its currency.
                        StickerSentEvent event = new StickerSentEvent().assetTypeSticker();
                        TLRPC.Document stickerDocument = (TLRPC.Document) sticker;

                        IStickerValuedItem valuedItem = StickerProductHelper.getValuedItem(stickerDocument.id, stickerDocument);
                        if (valuedItem == null) {
                            event.stickerTypeRegular();
                        } else {
                            boolean isGem = valuedItem.getCurrency().equals(Currency.GEM);
                            if (isGem) {
                                event.stickerTypeGemValue();
                            } else {
                                event.stickerTypeDollarValue();
                            }
                        }
                        
                        // Every chat without a private partner, channels included, is reported as
                        // a group.
                        if (currentUser == null) {
                            event.chatTypeGroup();
                        } else {
                            event.chatTypeIndividual();
                        }

                        Analytics.track(event);

                        // Sends the sticker as a reply to any message being replied to, then
                        // closes the reply panel.
                        SendMessagesHelper.getInstance().sendSticker(stickerDocument, dialog_id, replyingMessageObject, chatActivityEnterView.asAdmin());
                        showReplyPanel(false, null, null, null, false, true);
                    }

                });
            }

            @Override
            public void onSpecialAttachButtonClick() {
                // Any selection starts the tip flow, but processTipSelectedMessage tips only when
                // exactly one message is selected; with no selection the gem panel opens instead.
                if (selectedMessagesIds[0].size() != 0) {
                    processTipSelectedMessage();
                } else {
                    processSelectedAttach(attach_gem);
                }
            }

        });

        // The panel covers the whole fragment and starts invisible; showAttachLayout slides it
        // into view.
        mGemsAttachCurrencyLayout = new GemsAttachCurrencyLayout(getParentActivity());
        ((ViewGroup) fragmentView).addView(mGemsAttachCurrencyLayout);

        // The cast relies on fragmentView giving the added child FrameLayout parameters.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGemsAttachCurrencyLayout.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mGemsAttachCurrencyLayout.setLayoutParams(layoutParams);

        mGemsAttachCurrencyLayout.setVisibility(View.INVISIBLE);
        mGemsAttachCurrencyLayout.setDelegate(new GemsAttachCurrencyLayout.Delegate() {

            @Override
            public void onTransaction(BigDecimal amount, Currency transactionCurrency, Wallet wallet, boolean isGroupAction, int groupType) {
                // Zero and negative amounts are rejected before any recipient check, e.g. 0 or -5.
                if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                    needShowErrorAlert(LocaleController.getString("GemsInvalidAmount", R.string.GemsInvalidAmount));
                    return;
                }

                // A single-user payment needs currentUser or a tip target; a group payment needs
                // both the chat and its loaded info.
                if (!isGroupAction && currentUser == null && mTippedUser == null) {
                    needShowErrorAlert(LocaleController.getString("CantCompleteTransactionNoUserDetails", R.string.CantCompleteTransactionNoUserDetails));
                } else if (isGroupAction && (currentChat == null || info == null)) {
                    needShowErrorAlert(LocaleController.getString("CantCompleteTransactionNoUserDetails", R.string.CantCompleteTransactionNoUserDetails));
                } else {
                    // A tip target takes priority over the private-chat partner.
                    TLRPC.User user = (mTippedUser == null) ? currentUser : mTippedUser;
                    // Paying the current account, e.g. in a chat with yourself, is rejected for
                    // single-user payments.
                    if (!isGroupAction && user.id == UserConfig.getClientUserId()) {
                        needShowErrorAlert(LocaleController.getString("GemsUnsupportedTransactionChat", R.string.GemsUnsupportedTransactionChat));
                    } else {
                        // The panel is hidden without animation and destroyed before the
                        // transaction is built.
                        hideAttachLayout(false);

                        TransactionProcessor transactionProcessor;
                        if (isGroupAction) {
                            // No mention filter is passed, so createMultipleUserTransaction
                            // targets every loaded participant.
                            transactionProcessor = createMultipleUserTransaction(amount, transactionCurrency, wallet, groupType, null);
                        } else {
                            transactionProcessor = createSingleUserTransaction(amount, transactionCurrency, wallet);
                        }

                        processTransaction(transactionProcessor);
                    }
                }
            }

        });

        // Binds the presenter only after fragmentView and the panel exist, because presenter
        // callbacks touch these views.
        mPresenter.initializeView(this);
        return fragmentView;
    }

    /**
     * Picks the chat-line recipient in this order: the private-chat user, then the author of the
     * replied-to message (left null if that author is a bot), then every group participant with
     * group type 0, narrowed to the mentioned ids when there are any. The last branch has no
     * participants until info is loaded. The destination is kept in mDestination so onResume can reuse it.
     */
    private void handleChatLineTransactionRequest(final Currency.MatchInfo matchInfo, final Wallet wallet, List<Integer> mentionsIds) {
        TransactionProcessor.Destination destination = null;
        // Stays empty unless the group branch runs with loaded participants.
        ArrayList<UserObject> mChatParticipants = new ArrayList<>();

        if (currentUser != null) {
            destination = new TransactionProcessor.SingleUserDestination(TelegramUserUtil.convert(currentUser));
        } else if (replyingMessageObject != null) {
            final int userId = replyingMessageObject.messageOwner.from_id;
            final TLRPC.User telegramUser = MessagesController.getInstance().getUser(userId);
            // A bot author, or one not in the cache, leaves destination null, and the null is
            // passed on to requestChatLineTransaction.
            if (telegramUser != null && !telegramUser.bot) {
                destination = new TransactionProcessor.SingleUserDestination(TelegramUserUtil.convert(telegramUser));
            }
        } else {
            if (info != null && info.participants != null && info.participants.participants != null) {
                for (TLRPC.ChatParticipant participant : info.participants.participants) {
                    mChatParticipants.add(TelegramUserUtil.convert(MessagesController.getInstance().getUser(participant.user_id)));
                }
            }

            // mentionsIds must be non-null. When it has ids, the group destination is narrowed to
            // those users; otherwise all participants are used.
            if (!mentionsIds.isEmpty()) {
                destination = TxDestinationFactory.getInstance().createGroupDestination(wallet, 0, mChatParticipants, mentionsIds);
            } else {
                destination = TxDestinationFactory.getInstance().createGroupDestination(wallet, 0, mChatParticipants);
            }
        }

        // Kept so that a pending argument request in onResume uses the same recipient.
        mDestination = destination;
        requestChatLineTransaction(matchInfo, wallet, destination);
    }

    @Override
    protected void gemsOnMessageSend(String message) {
        // Only invite mode reacts to a send. The positive button finishes the fragment, and
        // finishFragment then deletes the invite dialog.
        if (isInviteContacts) {
            needShowSuccessAlert(LocaleController.getString("Success", R.string.Success),
                    LocaleController.getString("GemsInviteSuccessful", R.string.GemsInviteSuccessful), new BaseFragment.DialogClickListener() {
                        @Override
                        public void onPositive() {
                            finishFragment();
                        }
                    });
        }
    }

    @Override
    public void finishFragment(boolean animated) {
        // In invite mode the dialog is deleted on every finish request, before the panel check.
        if (isInviteContacts) {
            MessagesController.getInstance().deleteDialog(dialog_id, 0);
        }

        // An open panel absorbs the finish request. The flag is cleared at once, not at the end of
        // the animation, so the next request finishes the fragment.
        if (mAttachIsOpened) {
            hideAttachLayout(true);
            mAttachIsOpened = false;
            clearTippedUser();
        } else {
            super.finishFragment(animated);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Stays false when the press only closed the panel; otherwise the base class decides.
        boolean result = false;

        if (mAttachIsOpened) {
            hideAttachLayout(true);
            mAttachIsOpened = false;
            clearTippedUser();
        } else {
            result = super.onBackPressed();
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The PayKey flag is true only between onResume and onPause.
        PayKey.getInstance().setShouldShowPayKey(true);

        // Replays the argument-driven transaction once; clearing both fields keeps later resumes
        // from repeating it.
        if (matchInfo != null && pendingWallet != null) {
            requestChatLineTransaction(matchInfo, pendingWallet, mDestination);

            matchInfo = null;
            pendingWallet = null;
        }

        // Posted again on each resume, so the contact data is refreshed after returning from other
        // screens.
        if (mCurrentLoadUsersRequest != null) {
            TelegramUtil.getInstance().postUserContactsPublishSubject(mCurrentLoadUsersRequest);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PayKey.getInstance().setShouldShowPayKey(false);
    }

    @Override
    protected void processSelectedAttach(int which) {
        // Both currency values are handled here, so the base class never sees them.
        if (which == attach_gem || which == attach_btc) {
            // Used only for the log line below.
            final Wallet wallet = (which == attach_gem) ? GetGems.gem() : GetGems.btc();
            Logger.info(TAG, "Attach %s", wallet.getCurrencyDisplayName());

            if (which == attach_gem) {
                // The panel is in group mode whenever there is no private-chat partner.
                showAttachLayout(GetGems.gem(), currentUser != null ? false : true);
            } else {
                // With bitcoin disabled in preferences, the bitcoin attach opens the sticker popup
                // instead of the panel.
                if (BitcoinPreference.getInstance().isEnabled()) {
                    showAttachLayout(GetGems.btc(), currentUser != null ? false : true);
                } else {
                    ((GemsChatActivityEnterView) chatActivityEnterView).showStickerPopup();
                }
            }
        } else {
            super.processSelectedAttach(which);
        }
    }

    @Override
    protected boolean gemsOnActionBarItemClick(int itemId) {
        // Returns true only for the tip item and false for every other id.
        boolean result = true;

        switch (itemId) {
            case tip_option_index:
                processTipSelectedMessage();
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    private void showAttachLayout(Wallet wallet, boolean isGroup) {
        AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());

        // Bitcoin wallets tint the action bar with the btc color; every other wallet uses the gems
        // color.
        final int colorResId = (wallet instanceof BtcWallet) ? R.color.btc : R.color.gems;

        mAttachIsOpened = true;
        // Moves the panel one full height above its final place so the animation to 0 slides it
        // down from the top.
        mGemsAttachCurrencyLayout.setTranslationY(-mGemsAttachCurrencyLayout.getHeight());
        mGemsAttachCurrencyLayout.setVisibility(View.VISIBLE);

        // Sets the wallet after the panel is made visible and before the animation starts.
        mGemsAttachCurrencyLayout.setWallet(wallet, isGroup);

        AnimatorSetProxy animatorSet = new AnimatorSetProxy();

        Object translationObjectAnimator = ObjectAnimatorProxy.ofFloat(mGemsAttachCurrencyLayout, "translationY", 0);
        ((ObjectAnimatorProxy) translationObjectAnimator).setInterpolator(new OvershootInterpolator());

        Object headerObjectAnimation = ObjectAnimatorProxy.ofFloat(headerItem, "alpha", 0);

        // Blends the action bar from the theme header color to the currency color while the panel
        // slides in.
        ObjectAnimator backgroundObjectAnimation = ObjectAnimator.ofObject(actionBar, "backgroundColor", new ArgbEvaluator(), Theme.HEADER_COLOR, ContextCompat.getColor(getParentActivity(), colorResId));
        animatorSet.playTogether(
                translationObjectAnimator,
                headerObjectAnimation,
                backgroundObjectAnimation);

        animatorSet.addListener(new AnimatorListenerAdapterProxy() {
            @Override
            public void onAnimationEnd(Object animation) {
                super.onAnimationEnd(animation);
                // After the 500 ms animation the header item, already faded to alpha 0, is also
                // made invisible.
                headerItem.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.setDuration(500);
        animatorSet.start();

        // Hides the keyboard of the input field as well as that of the focused view, and closes
        // the emoji popup.
        AndroidUtilities.hideKeyboard(chatActivityEnterView.getEditText());

        ((GemsChatActivityEnterView) chatActivityEnterView).hideEmojiPopup();

        // Ends any message-selection action mode that was open when the panel opened.
        actionBar.hideActionMode();
    }

    private void hideAttachLayout(boolean animated) {
        // Made visible at once so the fade back to alpha 1 can be seen; hideAttachLayout(true)
        // does not set its alpha first.
        headerItem.setVisibility(View.VISIBLE);

        // Without animation, everything is reset in one step: the panel is hidden and destroyed,
        // the header is made opaque and the theme color restored.
        if (!animated) {
            mGemsAttachCurrencyLayout.setVisibility(View.INVISIBLE);
            mGemsAttachCurrencyLayout.destroy();

            headerItem.setAlpha(1);
            actionBar.setBackgroundColor(Theme.HEADER_COLOR);

            mAttachIsOpened = false;
        } else {
            // Starts from the current action bar color, so a close during the opening animation
            // blends from the intermediate tint. The cast relies on the background being a
            // ColorDrawable.
            int backgroundColor = ((ColorDrawable) actionBar.getBackground()).getColor();

            AnimatorSetProxy animatorSet = new AnimatorSetProxy();

            Object translationAnimator = ObjectAnimatorProxy.ofFloat(mGemsAttachCurrencyLayout, "translationY", -mGemsAttachCurrencyLayout.getHeight());
            Object headerAnimator = ObjectAnimatorProxy.ofFloat(headerItem, "alpha", 1);
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofObject(actionBar, "backgroundColor", new ArgbEvaluator(), backgroundColor, Theme.HEADER_COLOR);

            animatorSet.playTogether(
                    translationAnimator,
                    headerAnimator,
                    backgroundAnimator);

            animatorSet.setDuration(300);

            // The panel is destroyed, and the flag cleared, only after the 300 ms slide-out ends.
            animatorSet.addListener(new AnimatorListenerAdapterProxy() {
                @Override
                public void onAnimationEnd(Object animation) {
                    super.onAnimationEnd(animation);
                    mGemsAttachCurrencyLayout.setVisibility(View.INVISIBLE);
                    mGemsAttachCurrencyLayout.destroy();

                    mAttachIsOpened = false;
                }
            });

            animatorSet.start();
        }
    }

    private void requestChatLineTransaction(Currency.MatchInfo matchInfo, Wallet wallet, TransactionProcessor.Destination destination) {
        // Checks in order: a single destination that is the current account, then an amount below
        // 0.00000001. Group and null destinations skip the first check.
        if (destination instanceof TransactionProcessor.SingleUserDestination && ((TransactionProcessor.SingleUserDestination) destination).getUserId() == UserConfig.getClientUserId()) {
            needShowErrorAlert(LocaleController.getString("GemsUnsupportedTransactionChat", R.string.GemsUnsupportedTransactionChat));
        } else if (matchInfo.getAmount().compareTo(BigDecimal.valueOf(1e-8)) == -1) {
            needShowErrorAlert(LocaleController.getString("GemsInvalidAmount", R.string.GemsInvalidAmount));
        } else {
            TransactionProcessor transactionProcessor = ((ChatPresenter) mPresenter).createTransaction(
                    matchInfo.getAmount(), matchInfo.getCurrency(), wallet, destination, mTippedUser != null);
            Logger.info(TAG, "requestChatLineTransaction %s", transactionProcessor.toString());
            processTransaction(transactionProcessor);
        }
    }

    private TransactionProcessor createMultipleUserTransaction(BigDecimal amount, Currency transactionCurrency, Wallet wallet, int groupType, List<Integer> mentionedList) {
        List<UserObject> participents = new ArrayList<>();

        // Every cached participant is converted, the current account included; without loaded info
        // the list stays empty.
        if (info != null && info.participants != null && info.participants.participants != null) {
            for (TLRPC.ChatParticipant participant : info.participants.participants) {
                participents.add(TelegramUserUtil.convert(MessagesController.getInstance().getUser(participant.user_id)));
            }
        }

        // groupType 1 is logged as TYPE_DIVIDE_SUM, and every other value as TYPE_PAY_EACH.
        Logger.info(TAG, "Sending Funds Recipients '%s' Type '%s' Amount '%s' Transaction Currency '%s', Wallet Currency '%s'",
                participents, (groupType == 1) ? "TYPE_DIVIDE_SUM" : "TYPE_PAY_EACH",
                amount, transactionCurrency, wallet.getDisplayCurrency());

        TransactionProcessor.Destination destination;
        // A null or empty mention list pays all participants; otherwise the factory is given both
        // the participants and the mentioned ids.
        if (mentionedList == null || mentionedList.isEmpty()) {
            destination = TxDestinationFactory.getInstance().createGroupDestination(wallet, groupType, participents);
        } else {
            destination = TxDestinationFactory.getInstance().createGroupDestination(wallet, groupType, participents, mentionedList);
        }

        return ((ChatPresenter) mPresenter).createTransaction(amount, transactionCurrency, wallet, destination, mTippedUser != null);
    }

    private TransactionProcessor createSingleUserTransaction(BigDecimal amount, Currency transactionCurrency, Wallet wallet) {
        // Callers make sure that currentUser or mTippedUser is non-null before this runs.
        final TLRPC.User user = (mTippedUser == null) ? currentUser : mTippedUser;
        Logger.info(TAG, "Sending Funds Recipient User '%s' Amount '%s' Transaction Currency '%s', Wallet Currency '%s'",
                ContactsController.formatName(user.first_name, user.last_name), amount, transactionCurrency, wallet.getDisplayCurrency());

        // The flags record whether the recipient is the tip target and whether the payment happens
        // outside a private chat, e.g. a tip in a group gives true and true.
        TransactionProcessor.SingleUserDestination destination = new TransactionProcessor.SingleUserDestination(TelegramUserUtil.convert(user), (user == mTippedUser), currentUser == null);

        return ((ChatPresenter) mPresenter).createTransaction(amount, transactionCurrency, wallet, destination, mTippedUser != null);
    }

    /**
     * Every transaction path in this screen ends here and is handed to the presenter.
     */
    private void processTransaction(TransactionProcessor transactionProcessor) {
        ((ChatPresenter) mPresenter).processTransaction(transactionProcessor);
    }

    @Override
    public Context getContext() {
        // The presenter view's context is the hosting activity.
        return getParentActivity();
    }

    @Override
    public void clearTippedUser() {
        // Does nothing without a tip target. Otherwise it clears the reply panel, the forwarded
        // messages and the reply image, and removes the saved "reply_" key for this dialog.
        if (mTippedUser != null) {
            chatActivityEnterView.setForceShowSendButton(false, false);
            chatActivityEnterView.hideTopView(false);
            chatActivityEnterView.setReplyingMessageObject(null);
            replyingMessageObject = null;
            forwardingMessages = null;
            replyImageLocation = null;

            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
            preferences.edit().remove("reply_" + dialog_id).commit();

            // Cleared last, so the tip target still counts as set while the reply state above is
            // cleared.
            mTippedUser = null;
        }
    }

    @Override
    public void processValuedSticker(Object sticker, ArrayList<Integer> mentionedIds, ValuedStickerWrapper.Callback callback) {
        // Casts the presenter's Object to a Document and calls the base implementation directly,
        // so the priced-sticker override below is not used on this path.
        super.processValuedSticker((TLRPC.Document) sticker, mentionedIds, callback);
    }

    @Override
    public void clearChatTextEnterView() {
        // Empties the input field once the presenter has handled the text.
        chatActivityEnterView.setFieldText("");
    }

    @Override
    public void processText(Editable editable) {
        // Passes the text to the base class's sending logic.
        processSendingText(editable);
    }

    @Override
    public void closeInviteBanner() {
        // Nulling the field afterwards lets showInviteBanner create a new banner later.
        if (gemsInviteBanner != null) {
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(gemsInviteBanner, "translationY", -gemsInviteBanner.getHeight());
            translationAnimator.setDuration(500);
            translationAnimator.start();
            Logger.info(TAG, "hideBanner");
            ((ViewGroup) fragmentView).removeView(gemsInviteBanner);
            gemsInviteBanner = null;
        }
    }

    @Override
    @MainThread
    public void showInviteBanner(UserObject contact, GemsInviteBanner.Delegate delegate) {
        // Only one banner at a time, and only while the fragment is attached to an activity.
        if (gemsInviteBanner == null) {
            if (getParentActivity() != null) {
                gemsInviteBanner = new GemsInviteBanner(getParentActivity());
                gemsInviteBanner.setTelegramUser(contact);
                gemsInviteBanner.setDelegate(delegate);

                // Runs after layout, when the height is known: moves the banner one height above
                // the top and then shows it.
                gemsInviteBanner.post(new Runnable() {

                    public void run() {
                        ViewProxy.setTranslationY(gemsInviteBanner, -gemsInviteBanner.getHeight());
                        gemsInviteBanner.setVisibility(View.VISIBLE);
                    }

                });

                // The 2000 ms start delay leaves time for the posted positioning to run before the
                // 800 ms bounce back to 0 begins.
                final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(gemsInviteBanner, "translationY", 0);
                translationAnimator.setDuration(800);
                translationAnimator.setStartDelay(2000);
                translationAnimator.setInterpolator(new BounceInterpolator());
                translationAnimator.start();

                Logger.info(TAG, "showBanner");
                // Added invisible at the top, full width and wrap-content height (-1 and -2), so
                // it cannot be seen in its final place before the positioning runs.
                gemsInviteBanner.setVisibility(View.INVISIBLE);
                ((ViewGroup) fragmentView).addView(gemsInviteBanner, LayoutHelper.createFrame(-1, -2, Gravity.TOP));
            }
        }
    }

    @Override
    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(chatActivityEnterView.getEditText());
    }

    @Override
    protected void gemsOnChatDidLoad() {
        super.gemsOnChatDidLoad();
        // Runs only when loaded info has at least one participant; it also passes the now-loaded
        // info to the enter view.
        if (info != null && info.participants != null && !info.participants.participants.isEmpty()) {
            if (chatActivityEnterView != null) {
                ((GemsChatActivityEnterView) chatActivityEnterView).setInfo(info);
            }

            // No scheduler is set, so the chain runs synchronously on the calling thread.
            Observable.just(info.participants.participants)
                    .flatMap(
                            new Func1<ArrayList<TLRPC.ChatParticipant>, Observable<List<TLRPC.User>>>() {

                                @Override
                                public Observable<List<TLRPC.User>> call(ArrayList<TLRPC.ChatParticipant> chatParticipants) {
                                    final List<TLRPC.User> telegramUsers = new ArrayList<>();

                                    for (TLRPC.ChatParticipant participant : info.participants.participants) {

                                        // Excludes the current account and bots, so only other
                                        // people are loaded as contacts.
                                        if (participant.user_id != UserConfig.getClientUserId()) {
                                            final TLRPC.User telegramUser = MessagesController.getInstance().getUser(participant.user_id);
                                            if (!telegramUser.bot) {
                                                telegramUsers.add(telegramUser);
                                            }
                                        }
                                    }

                                    return Observable.just(telegramUsers);
                                }

                            })
                    .filter(new Func1<List<TLRPC.User>, Boolean>() {

                        @Override
                        public Boolean call(List<TLRPC.User> telegramUsers) {
                            // A chat made up only of bots and the current account produces no
                            // request.
                            return !telegramUsers.isEmpty();
                        }

                    })
                    .doOnNext(new Action1<List<TLRPC.User>>() {

                        @Override
                        public void call(List<TLRPC.User> telegramUsers) {
                            // Replaces the private-chat request, so onResume later posts the
                            // group's users.
                            mCurrentLoadUsersRequest = new KeyboardFlowController.LoadUsersRequest(false, telegramUsers);
                            TelegramUtil.getInstance().postUserContactsPublishSubject(mCurrentLoadUsersRequest);
                        }

                    })
                    .subscribe(new BaseSubscriber<List<TLRPC.User>>(TAG));
        }
    }

    @Override
    protected boolean processGemsOptionDialog(ArrayList<CharSequence> items, final ArrayList<Integer> options) {
        // The custom dialog is used only for a tippable message whose options contain value 8;
        // otherwise this returns false without showing anything.
        if (isTippable(selectedObject)) {
            boolean hasReply = containsReply(options);
            if (hasReply) {
                // Prepends the tip label and tip_option_index so that item index i matches option
                // i, e.g. index 0 is the tip.
                List<CharSequence> local = new ArrayList<>();
                local.add(LocaleController.getString("GemsTip", R.string.GemsTip));
                local.addAll(items);
                CharSequence[] newItems = new CharSequence[local.size()];
                local.toArray(newItems);

                final List<Integer> localOptions = new ArrayList<>();
                localOptions.add(tip_option_index);
                localOptions.addAll(options);
                final Integer[] newOptions = new Integer[localOptions.size()];
                localOptions.toArray(newOptions);
                toPrimitive(newOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setItems(newItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Ignores the click when the selection was cleared meanwhile or the index
                        // is out of range.
                        if (selectedObject == null || !(i >= 0 && i < newOptions.length)) {
                            return;
                        }

                        processSelectedOption(newOptions[i]);
                    }
                });
                builder.setTitle(LocaleController.getString("Message", org.telegram.messenger.R.string.Message));
                showDialog(builder.create());

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any option equals 8; each Integer is unboxed for the comparison.
     */
    private boolean containsReply(ArrayList<Integer> options) {
        boolean result = false;
        for (Integer option : options) {
            if (option == 8) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected void addToSelectedMessages(MessageObject messageObject) {
        super.addToSelectedMessages(messageObject);
        // The tip item is shown only while exactly one message is selected. Adding a non-tippable
        // message leaves its visibility unchanged.
        if (actionBar.isActionModeShowed() && isTippable(messageObject)
                && actionBar.createActionMode().getItem(tip_option_index) != null) {
            actionBar.createActionMode().getItem(tip_option_index).setVisibility(selectedMessagesIds[0].size() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void processValuedSticker(TLRPC.Document sticker, List<Integer> mentionedUserIds, final ValuedStickerWrapper.Callback callback) {
        IStickerValuedItem valuedItem = StickerProductHelper.getValuedItem(sticker.id, sticker);
        // Stickers without a priced item go straight to the base class; priced ones always pay
        // from the gem wallet.
        if (valuedItem == null) {
            super.processValuedSticker(sticker, mentionedUserIds, callback);
        } else {
            BigDecimal amount = valuedItem.getValue();
            Currency currency = valuedItem.getCurrency();

            TransactionProcessor transactionProcessor;

            // Replying to a tippable message makes its author the tip target, so the sticker pays
            // that author even in a group.
            if (replyingMessageObject != null && isTippable(replyingMessageObject)) {
                mTippedUser = MessagesController.getInstance().getUser(replyingMessageObject.messageOwner.from_id);
            }

            // With no private partner and no tip target, the group is paid, narrowed to any
            // mentioned users.
            if (currentUser == null && mTippedUser == null) {
                transactionProcessor = createMultipleUserTransaction(amount, currency, GetGems.gem(), 0, mentionedUserIds);
            } else {
                transactionProcessor = createSingleUserTransaction(amount, currency, GetGems.gem());
            }

            // The callback is attached to the item before the transaction runs; the sticker itself
            // is sent by that callback.
            valuedItem.setCallback(callback);

            if (transactionProcessor != null) {
                transactionProcessor.setValuedItem(valuedItem);
                processTransaction(transactionProcessor);
            }
        }
    }
    private void processTipSelectedMessage() {
        // Tips only when exactly one message with a positive message id is selected; other
        // selections fall through to clearing.
        if (selectedMessagesIds[0].size() == 1) {
            ArrayList<Integer> ids = new ArrayList<>(selectedMessagesIds[0].keySet());
            MessageObject messageObject = messagesDict[0].get(ids.get(0));
            if (messageObject != null && messageObject.messageOwner.id > 0) {
                onTipClick(messageObject);
            }
        }

        // Clears both selection slots, index 1 then 0, in every case, then closes the action mode
        // and redraws the rows.
        for (int a = 1; a >= 0; a--) {
            selectedMessagesCanCopyIds[a].clear();
            selectedMessagesIds[a].clear();
        }

        actionBar.hideActionMode();
        updateVisibleRows();
    }

    @Override
    protected void processSelectedOption(int option) {
        if (selectedObject == null) {
            return;
        }

        Logger.info(TAG, "processSelectedOption option %s", option);

        // The tip item opens the panel, and the base class still receives the same option value
        // afterwards.
        if (option == tip_option_index) {
            onTipClick(selectedObject);
        }

        super.processSelectedOption(option);
    }

    private void onTipClick(MessageObject selectedObject) {
        if (isTippable(selectedObject)) {
            // Sets the tip target before the panel opens, so the panel's delegate pays this
            // author, and shows a reply panel quoting the message.
            mTippedUser = MessagesController.getInstance().getUser(selectedObject.messageOwner.from_id);
            showReplyPanel(true, selectedObject, null, null, false, true);
            // Passes false because a tip is always a single-user payment, even in a group.
            showAttachLayout(GetGems.gem(), false);
        }
    }

    private boolean isTippable(MessageObject messageObject) {
        if (messageObject != null) {
            final int userId = messageObject.messageOwner.from_id;
            final TLRPC.User telegramUser = MessagesController.getInstance().getUser(userId);
            // Tippable means the author is in the cache, is not a bot and is not the current
            // account; a null message is never tippable.
            return telegramUser != null && !telegramUser.bot && userId != UserConfig.getClientUserId();
        }

        return false;
    }

    @Override
    public boolean presentFragment(BaseFragment fragment) {
        BaseFragment openFragment = fragment;

        // Replaces base screens with their Gems subclasses: the profile copies the animation flag
        // and this chat's info, and the dialog list gets this fragment as its delegate.
        if (fragment instanceof ProfileActivity) {
            openFragment = new GemsProfileActivity(fragment.getArguments());
            ((GemsProfileActivity) openFragment).setPlayProfileAnimation(((ProfileActivity) fragment).playProfileAnimation);
            ((GemsProfileActivity) openFragment).setChatInfo(info);
        } else if (fragment instanceof ChatActivity) {
            // Any chat fragment, this class included, is rebuilt as a GemsChatActivity from the
            // same arguments; other fragments are presented unchanged.
            openFragment = new GemsChatActivity(fragment.getArguments());
        } else if (fragment instanceof DialogsActivity) {
            openFragment = GemMainActivity.newInstance(fragment.getArguments());
            if (openFragment instanceof DialogsActivity) {
                ((DialogsActivity) openFragment).setDelegate(GemsChatActivity.this);
            }
        }

        return super.presentFragment(openFragment);
    }

    /**
     * Unboxes each element in order; an empty array gives an empty result, and a null element
     * throws NullPointerException.
     */
    public static int[] toPrimitive(Integer[] IntegerArray) {
        int[] result = new int[IntegerArray.length];
        for (int i = 0; i < IntegerArray.length; i++) {
            result[i] = IntegerArray[i];
        }

        return result;
    }


}
