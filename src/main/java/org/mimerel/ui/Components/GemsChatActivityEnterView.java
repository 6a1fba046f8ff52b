/*
 * Extends the Telegram message input bar so that a message reading as a currency amount becomes a
 * transfer request instead of a text message. While the user types, checkSendButton removes
 * mentions of known participants, tests what is left against the currency patterns and swaps the
 * normal send button for that currency's animated button. On send, a match goes to the delegate
 * together with the mentioned user ids, and any other text takes the normal send path. setInfo
 * fills the participant list asynchronously, and cleanMentionList rebuilds the mention ids that
 * sendMessage and processValuedSticker pass on.
 */
package org.mimerel.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.analytics.mixpanel.events.PlusGifButtonTapped;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.ui.views.PlusGifView;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.Utils;
import org.mimerel.util.ValuedStickerWrapper;
import org.mimerel.util.adapters.UserObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.ViewProxy;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.Components.FrameLayoutFixed;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SizeNotifierFrameLayout;

import rx.functions.Action1;

public class GemsChatActivityEnterView extends ChatActivityEnterView implements NotificationCenter.NotificationCenterDelegate {

  private static final String TAG = "GemsChatActivityEnterView";
  /**
   * Keyed by drawable resource id, with one button per entry of
   * Currency.AVAILABLE_CHAT_BUTTON_RESOURCES, so checkSendButton can find a currency's button from
   * its drawable id.
   */
  private Map<Integer, ImageView> currencyButtonsMap;
  /**
   * At most one swap animation is tracked; each show or hide cancels the previous one before
   * starting its own.
   */
  private AnimatorSet runningAnimationGems;
  private GemsChatActivityEnterViewDelegate mGemsChatActivityEnterViewDelegate;
  /**
   * Rebuilt by cleanMentionList only when participants are known; with an empty participant list
   * it keeps its previous contents.
   */
  private List<Integer> mMentionedUserIds = new ArrayList<>();
  /**
   * Filled one user at a time as the lookups in setInfo complete, so it may be partial while they
   * are still resolving.
   */
  private ArrayList<UserObject> mChatParticipants = new ArrayList<>();
  private PlusGifView mPlusGifView;
  private final boolean mIsChat;
  private boolean isBroadcast;

  public interface GemsChatActivityEnterViewDelegate {
    void onSendSticker(TLRPC.Document id, List<Integer> mentionedUserIds);

    void onTransactionRequest(Currency.MatchInfo match, Wallet wallet, List<Integer> mentionedUserIds);

    void onSpecialAttachButtonClick();
  }

  /**
   * The currency buttons are created in the same starting state (invisible, scale 0.1, alpha 0)
   * that showCurrencySend animates from, and they are stacked in the send button's own frame so
   * they appear in its place.
   */
  public GemsChatActivityEnterView(Activity context, SizeNotifierFrameLayout parent, ChatActivity fragment, boolean isChat) {
    super(context, parent, fragment, isChat);

    currencyButtonsMap = new HashMap<>();
    mIsChat = isChat;

    // A currency button tap goes through sendMessage, which decides between a transfer and a plain
    // send from the current text.
    View.OnClickListener gemsClickHandler = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendMessage();
      }
    };

    FrameLayout frameLayout = (FrameLayout) sendButton.getParent();

    // Gems button
    for (int resId : Currency.AVAILABLE_CHAT_BUTTON_RESOURCES) {
      ImageView gemsButtonView = new ImageView(getContext());
      gemsButtonView.setVisibility(INVISIBLE);
      gemsButtonView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      gemsButtonView.setImageResource(resId);
      ViewProxy.setScaleX(gemsButtonView, 0.1f);
      ViewProxy.setScaleY(gemsButtonView, 0.1f);
      ViewProxy.setAlpha(gemsButtonView, 0.0f);
      gemsButtonView.clearAnimation();

      frameLayout.addView(gemsButtonView);
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gemsButtonView.getLayoutParams();
      layoutParams.width = AndroidUtilities.dp(48);
      layoutParams.height = AndroidUtilities.dp(48);
      gemsButtonView.setLayoutParams(layoutParams);
      gemsButtonView.setOnClickListener(gemsClickHandler);
      currencyButtonsMap.put(resId, gemsButtonView);
    }

    // Created here but attached only in addToAttachLayout; its tap prefills "@gif ", puts the
    // cursor after its 5 characters and opens the keyboard.
    mPlusGifView = new PlusGifView(frameLayout.getContext());
    mPlusGifView.setIcon(R.drawable.ic_smiles_gif);
    mPlusGifView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        messageEditText.setText("@gif ");
        messageEditText.setSelection("@gif ".length());
        Utils.showKeyboard(view);
        Analytics.track(new PlusGifButtonTapped().open(true));
      }
    });
  }

  @Override
  protected void onGemsConsructor(FrameLayoutFixed frameLayout) {
  }

  public void setIsBroadcast(boolean isBroadcast) {
    this.isBroadcast = isBroadcast;
  }

  /**
   * Null info, or info without participants, leaves the current list unchanged. Otherwise the list
   * is replaced and each participant id is resolved into a UserObject; failed lookups are logged
   * and that participant is simply missing from the list.
   */
  public void setInfo(TLRPC.ChatFull info) {
    if (info != null && info.participants != null) {
      mChatParticipants = new ArrayList<>();
      for (TLRPC.ChatParticipant participant : info.participants.participants) {
        TelegramUserUtil.getUserObservable(participant.user_id).subscribe(new Action1<UserObject>() {
          @Override
          public void call(UserObject userObject) {
            mChatParticipants.add(userObject);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Logger.logException(TAG, throwable);
          }
        });
      }
    }
  }

  /**
   * The dialog id encodes the peer: a positive low 32-bit value is a user id, otherwise the high
   * 32 bits give an encrypted chat id whose user is looked up. For example, (5L << 32) has low
   * part 0, so encrypted chat 5 is used.
   */
  @Override
  protected void sendMessage() {
    String srcMessage = messageEditText.getText().toString();

    TLRPC.User currentUser = null;
    if ((int) dialog_id > 0) {
      currentUser = MessagesController.getInstance().getUser((int) dialog_id);
    } else {
      TLRPC.EncryptedChat currentEncryptedChat = MessagesController.getInstance().getEncryptedChat((int) (dialog_id >> 32));
      if (currentEncryptedChat != null) {
        currentUser = MessagesController.getInstance().getUser(currentEncryptedChat.user_id);
      }
    }

    // Mentions are removed before matching, so "@bob 10" is tested as "10" and bob's id is
    // recorded for the delegate.
    srcMessage = cleanMentionList(srcMessage);
    String trimmedString = getTrimmedString(srcMessage);
    Currency.MatchInfo match = Currency.isCurrencyMessage(trimmedString);
    if (match != null) {

      Logger.info(TAG, "sending message " + match);

      // On a match nothing is sent as text; the delegate receives the match, the preferred
      // fiat-conversion wallet and the mention ids, and the input is cleared. With no delegate
      // set, the text is still cleared.
      Wallet preferredWallet = GeneralPreferences.getInstance().getFiatConvertWallet();
      if (mGemsChatActivityEnterViewDelegate != null) {
        mGemsChatActivityEnterViewDelegate.onTransactionRequest(match, preferredWallet, mMentionedUserIds);
      }

      messageEditText.setText("");
      lastTypingTimeSend = 0;

      trackChatAnalytics(currentUser, match);
    } else {
      super.sendMessage();
      String type = null;
      // The chat type for analytics is "broadcast" or "group" when no user was resolved, then
      // "encrypted", "bot" or "user"; if none of these applies it stays null.
      if (currentUser == null) {
        type = isBroadcast  ? "broadcast"
            : "group";
      } else if (MessagesController.getInstance().getEncryptedChat((int) (dialog_id >> 32)) != null) {
        type = "encrypted";
      } else {
        if (dialog_id > 0) {
          if (currentUser.bot) {
            type = "bot";
          } else {
            type = "user";
          }
        }
      }
      Analytics.track(new BaseEvent("chat_message_sent").put("chat_type", type));
    }
  }

  /**
   * Same classification as in sendMessage but without the bot case, reported with the matched
   * amount and currency and the source "input".
   */
  private void trackChatAnalytics(TLRPC.User currentUser, Currency.MatchInfo match) {
    String type = null;
    if (currentUser == null) {
      if (isBroadcast) {
        type = "broadcast";
      } else {
        type = "group";
      }
    } else if (MessagesController.getInstance().getEncryptedChat((int) (dialog_id >> 32)) != null) {
      type = "encrypted";
    } else {
      if (dialog_id > 0) {
        type = "user";
      }
    }
    Analytics.trackChatSendMoneyEvent(match.getAmount(), match.getCurrency(), type, "input");
  }

  @Override
  public void addToAttachLayout(View view) {
    super.addToAttachLayout(view);

    // Only for group chats. The gif view is detached from any earlier parent first, because an
    // Android view can have only one parent and re-adding would throw; index 0 places it first in
    // the attach row.
    if (mIsChat && attachButton != null && mPlusGifView != null) {
      if (mPlusGifView.getParent() != null) {
        ViewGroup parent = (ViewGroup) mPlusGifView.getParent();
        parent.removeView(mPlusGifView);
      }
      attachButton.addView(mPlusGifView, 0, LayoutHelper.createLinear(48, 48));
      ViewProxy.setPivotX(attachButton, AndroidUtilities.dp(96));
    }
  }

  @Override
  protected void updateBotButton() {
    super.updateBotButton();
  }

  @Override
  protected String getTrimmedString(String src) {
    return super.getTrimmedString(src);
  }

  /**
   * Removes every mention of each known participant and records their Telegram ids, then trims the
   * result. With no participants the message is returned untouched and untrimmed.
   */
  private String cleanMentionList(String message) {

    if (mChatParticipants == null || mChatParticipants.isEmpty()) {
      return message;
    }

    mMentionedUserIds.clear();

    for (UserObject chatParticipant : mChatParticipants) {
      if (chatParticipant == null) {
        continue;
      }

      String username = "@" + chatParticipant.getUsername();
      // The negative lookahead stops a shorter name matching inside a longer one, e.g. "@bob" is
      // not removed from "@bobby 5".
      Matcher mentionMatcher = Pattern.compile(Pattern.quote(username) + "(?![A-Za-z0-9_])").matcher(message);
      if (mentionMatcher.find()) {
        mMentionedUserIds.add(chatParticipant.getTelegramId());
        // replaceAll removes every occurrence, yet the id is added only once per participant.
        message = mentionMatcher.replaceAll("");
      }
    }

    // drop a trailing @ left over after removing the mentions
    if (message.length() > 1 && message.charAt(message.length() - 1) == '@') {
      // Only when the text is longer than one character, so a lone "@" is kept.
      message = message.substring(0, message.length() - 1);
    }

    return message.trim();
  }

  /**
   * Replying to a bot's message returns before any button change. Otherwise the same mention
   * cleaning and trimming used by sendMessage is applied, so the button shown matches what sending
   * would do.
   */
  @Override
  protected void checkSendButton(boolean animated) {
    if (replyingMessageObject != null && replyingMessageObject.messageOwner != null) {
      TLRPC.User user = MessagesController.getInstance().getUser(replyingMessageObject.messageOwner.from_id);
      if (user != null && user.bot) {
        return;
      }
    }
    String message = cleanMentionList(messageEditText.getText().toString());
    message = getTrimmedString(message);

    Currency cur = Currency.matchCurrencyPattern(message);
    if (cur != null) {
      // If the matched currency's drawable has no button in the list, the loop ends without
      // calling super and the buttons stay as they are.
      for (int resId : Currency.AVAILABLE_CHAT_BUTTON_RESOURCES) {
        if (cur.getDrawableId() == resId) {

          hideTelegramSpecialSendButtons();

          View gemsButtonView = currencyButtonsMap.get(resId);
          // Other visible currency buttons are hidden without animation before the new one is
          // shown, so the show animation is the one left running.
          for (ImageView otherButton : currencyButtonsMap.values()) {
            if (otherButton != gemsButtonView && otherButton.getVisibility() == VISIBLE) {
              hideSpeicalSendButton(false, otherButton);
            }
          }
          if (gemsButtonView.getVisibility() != VISIBLE) {
            showCurrencySend(animated, gemsButtonView);
          }
          return;
        }
      }
    } else {
      if (currencyButtonsMap != null) {
        for (ImageView imageView : currencyButtonsMap.values()) {
          if (imageView.getVisibility() == VISIBLE) {
            // The hide is animated only when text remains and animation is requested; clearing the
            // field hides the button at once.
            hideSpeicalSendButton(!message.isEmpty() && animated, imageView);
          }
        }
      }
      super.checkSendButton(animated);
      return;
    }
  }

  /**
   * Crossfades the send button out and the currency button in. The animated path starts the
   * rotation at 0 and turns it to 360, a full turn over 350 ms; the immediate path jumps straight
   * to the final values.
   */
  private void showCurrencySend(boolean animated, final View gemsButtonView) {
    if (runningAnimationGems != null) {
      runningAnimationGems.cancel();
      runningAnimationGems = null;
    }

    if (animated) {
      gemsButtonView.setVisibility(VISIBLE);
      ViewProxy.setRotation(gemsButtonView, 0);
      runningAnimationGems = new AnimatorSet();
      runningAnimationGems.playTogether(
          ObjectAnimator.ofFloat(sendButton, "scaleX", 0.1f),
          ObjectAnimator.ofFloat(sendButton, "scaleY", 0.1f),
          ObjectAnimator.ofFloat(sendButton, "alpha", 0.0f),
          ObjectAnimator.ofFloat(gemsButtonView, "scaleX", 1.0f),
          ObjectAnimator.ofFloat(gemsButtonView, "scaleY", 1.0f),
          ObjectAnimator.ofFloat(gemsButtonView, "alpha", 1.0f),
          ObjectAnimator.ofFloat(gemsButtonView, "rotation", 360));
      runningAnimationGems.setDuration(350);
      runningAnimationGems.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Final visibility is applied only if the ending set is still the one held in
          // runningAnimationGems.
          if (runningAnimationGems.equals(animation)) {
            gemsButtonView.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
            sendButton.clearAnimation();
            runningAnimationGems = null;
          }
        }
      });
      runningAnimationGems.start();
    } else {
      ViewProxy.setScaleX(sendButton, 0.1f);
      ViewProxy.setScaleY(sendButton, 0.1f);
      ViewProxy.setAlpha(sendButton, 0.0f);
      ViewProxy.setScaleX(gemsButtonView, 1.0f);
      ViewProxy.setScaleY(gemsButtonView, 1.0f);
      ViewProxy.setAlpha(gemsButtonView, 1.0f);
      ViewProxy.setRotation(gemsButtonView, 0);
      sendButton.setVisibility(GONE);
      sendButton.clearAnimation();
      gemsButtonView.setVisibility(VISIBLE);
    }
  }

  /**
   * Reverse of showCurrencySend: the currency button shrinks and fades while the send button
   * returns over 150 ms with no rotation. The immediate path also resets the rotation to 0.
   */
  private void hideSpeicalSendButton(boolean animated, final View view) {
    if (runningAnimationGems != null) {
      runningAnimationGems.cancel();
      runningAnimationGems = null;
    }

    if (animated) {
      sendButton.setVisibility(VISIBLE);
      runningAnimationGems = new AnimatorSet();
      runningAnimationGems.playTogether(
          ObjectAnimator.ofFloat(view, "scaleX", 0.1f),
          ObjectAnimator.ofFloat(view, "scaleY", 0.1f),
          ObjectAnimator.ofFloat(view, "alpha", 0.0f),
          ObjectAnimator.ofFloat(sendButton, "scaleX", 1.0f),
          ObjectAnimator.ofFloat(sendButton, "scaleY", 1.0f),
          ObjectAnimator.ofFloat(sendButton, "alpha", 1.0f)
      );
      runningAnimationGems.setDuration(150);
      runningAnimationGems.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (runningAnimationGems.equals(animation)) {
            sendButton.setVisibility(VISIBLE);
            view.setVisibility(GONE);
            view.clearAnimation();
            runningAnimationGems = null;
          }
        }
      });
      runningAnimationGems.start();
    } else {
      ViewProxy.setScaleX(view, 0.1f);
      ViewProxy.setScaleY(view, 0.1f);
      ViewProxy.setAlpha(view, 0.0f);
      ViewProxy.setScaleX(sendButton, 1.0f);
      ViewProxy.setScaleY(sendButton, 1.0f);
      ViewProxy.setAlpha(sendButton, 1.0f);
      ViewProxy.setRotation(view, 0);
      view.setVisibility(GONE);
      view.clearAnimation();
      sendButton.setVisibility(VISIBLE);
    }
  }

  /**
   * Hides the attach and voice buttons so that only the currency button occupies the send area.
   */
  private void hideTelegramSpecialSendButtons() {
    if (attachButton != null) {
      attachButton.setVisibility(View.GONE);
    }
    if (audioSendButton != null) {
      audioSendButton.setVisibility(View.GONE);
    }
  }

  /**
   * Every valued sticker goes to the delegate with the current mention ids, and the callback is
   * not used. Unlike sendMessage there is no null check here, so the delegate must be set first.
   */
  @Override
  protected void processValuedSticker(TLRPC.Document document, ValuedStickerWrapper.Callback callback) {
    mGemsChatActivityEnterViewDelegate.onSendSticker(document, mMentionedUserIds);
  }

  public void setGemsChatActivityEnterViewDelegate(GemsChatActivityEnterViewDelegate gemsChatActivityEnterViewDelegate) {
    mGemsChatActivityEnterViewDelegate = gemsChatActivityEnterViewDelegate;
  }

  public void hideEmojiPopup() {
    showPopup(0, 0);
  }

  /**
   * The popup is opened before switching emojiView to its sticker page.
   */
  public void showStickerPopup() {
    showPopup(1, 0);
    emojiView.setStickerPage();
  }
}
