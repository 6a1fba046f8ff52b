/*
 * Recognizes and rewrites gems service messages in chat text. A text counts as a service message
 * when, lowercased, it starts with the gem lead or with a dot; the ordered processor list then
 * picks the first pattern that matches, and its operation decides whether the message is hidden or
 * has its text replaced. Hidden messages from the bot that carry a register, login or reset reply
 * go to the bot-reply listener, and the last handled message id is kept in preferences so that a
 * reply is passed on once. The class also builds the outgoing request strings and the prefixed
 * send string, both of which these patterns match.
 */
package org.mimerel.interactors;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mimerel.entities.valuedItem.StickerValuedItem;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.interfaces.IServiceMessenger;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.GemMessageObject;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.android.LocaleController;
import org.telegram.android.MessageObject;
import org.telegram.messenger.UserConfig;

public class GemsServiceMessagesInteractor implements IServiceMessenger {

    /**
     * Operation codes stored in each PatternProccesser: CLEAR keeps the message visible and may
     * replace its text with the extracted part, HIDE marks it hidden.
     */
    public static final int OPERATION_CLEAR_MESSAGE = 0;
    public static final int OPERATION_HIDE_MESSAGE = 1;
    /**
     * Lead of every send string built by generateSendString and of the first service-message
     * pattern.
     */
    private static final String SPECIAL_MAGIC_SERVICE_CHAR = "💎 \u200b"; // \ud83d\udc8e
    /**
     * Placed after the lead and after the message id; extractTextMessage cuts at its first two
     * occurrences.
     */
    private static final char SPECIAL_MAGIC_SEPARATOR = '\u200b';
    private static final String TAG = GemsServiceMessagesInteractor.class.getSimpleName();
    private final StickersInteractor mStrickersCenter;
    private final Context mContext;
    private Pattern serviceMessagePattern1;
    private Pattern serviceMessagePattern2;
    /**
     * Checked in insertion order; the first pattern that matches decides the operation.
     */
    private List<PatternProccesser> serviceMessagePatternProccessers = new ArrayList<>();
    private OnBotReplyListener mOnBotReplyListener;

    public GemsServiceMessagesInteractor(Context context, StickersInteractor strickersCenter) {
        mStrickersCenter = strickersCenter;
        mContext = context;
        init();
    }

    private void init() {
        serviceMessagePattern1 = Pattern.compile("^" + SPECIAL_MAGIC_SERVICE_CHAR + ".*", Pattern.DOTALL);
        serviceMessagePattern2 = Pattern.compile("^\\..*", Pattern.DOTALL);

        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile("\\.registerRequest.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE), OPERATION_HIDE_MESSAGE));
        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile("\\.registerReply.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE), OPERATION_HIDE_MESSAGE));
        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile("\\.loginRequest.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE), OPERATION_HIDE_MESSAGE));
        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile("\\.loginReply.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE), OPERATION_HIDE_MESSAGE));
        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile("\\.resetAccountRequest.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE), OPERATION_HIDE_MESSAGE));
        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile("\\.resetAccountReply.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE), OPERATION_HIDE_MESSAGE));
        // Built from a lowercased string because every text is lowercased before matching; it
        // matches a text that starts with the gem lead and a space and contains the separator
        // somewhere later, across lines because of DOTALL.
        serviceMessagePatternProccessers.add(new PatternProccesser(Pattern.compile(("(^\ud83d\udc8e .*" + SPECIAL_MAGIC_SEPARATOR + ").*$").toLowerCase(), Pattern.DOTALL), OPERATION_CLEAR_MESSAGE));
    }

    /**
     * Returns true only for a service message whose first matching processor is HIDE. For example
     * ".loginReply abc" is hidden, while ".hello", a service message matching no processor, stays
     * visible.
     */
    public boolean shouldHideServiceMessage(String text) {
        boolean hide = false;
        if (isServiceMessage(text)) {
            for (PatternProccesser processer : serviceMessagePatternProccessers) {
                Matcher m = processer.pattern.matcher(text.toLowerCase());
                if (m.matches()) {
                    switch (processer.operation) {
                        case OPERATION_HIDE_MESSAGE:
                            hide = true;
                            break;
                        case OPERATION_CLEAR_MESSAGE:
                            hide = false;
                            break;
                    }
                    break;
                }
            }
        }
        return hide;
    }

    /**
     * Stickers with a valued item get the item's gem value appended and are passed to
     * GemMessageObject.setType with false; other stickers keep their text. Non-sticker messages go
     * through internalDecodeMessage, which may rewrite msgObj.messageText before it is returned.
     */
    public CharSequence decodeMessage(MessageObject msgObj) {
        CharSequence message;
        if (msgObj.isSticker()) {
            final StickerValuedItem valuedItem = mStrickersCenter.getValuedItem(msgObj.messageOwner.media.document);
            if (valuedItem != null) {
                GemMessageObject.setType(msgObj, false);
                message = String.format("%s %s", msgObj.messageText.toString(), valuedItem.getValueString(Wallet.gem()));
            } else {
                message = msgObj.messageText;
            }
        } else {
            message = internalDecodeMessage(msgObj);
        }
        return message;
    }

    /**
     * Returns the text from the first separator, inclusive, up to the second, exclusive, or null
     * when the text is null or holds fewer than two separators. With separators at 3 and 6, the
     * result is chars 3 to 5: the separator and the two chars after it.
     */
    private CharSequence extractTextMessage(CharSequence message) {
        if (message != null) {
            int[] allPositions = {-1, -1};
            int currentIndex = 0;
            for (int i = 0; i < message.length(); i++) {
                // Later separators are ignored once both positions are filled.
                if (message.charAt(i) == SPECIAL_MAGIC_SEPARATOR && currentIndex < allPositions.length) {
                    allPositions[currentIndex] = i;
                    currentIndex++;
                }
            }
            if (allPositions[0] != -1 && allPositions[1] != -1) {
                return message.subSequence(allPositions[0], allPositions[1]);
            }
        }
        return null;
    }

    /**
     * Null and empty texts are never service messages.
     */
    private boolean isServiceMessage(String message) {
        return message != null && !message.isEmpty() && (serviceMessagePattern1.matcher(message.toLowerCase()).matches() || serviceMessagePattern2.matcher(message.toLowerCase()).matches());
    }

    /**
     * Static, so it reaches the matching and handling through the helper returned by
     * GetGems.getServiceMessagesHelper() rather than through this instance.
     */
    private static CharSequence internalDecodeMessage(MessageObject msgObj) {
        if(GetGems.getServiceMessagesHelper().isServiceMessage(msgObj.messageText.toString())) {
            GetGems.getServiceMessagesHelper().handleServiceMessage(msgObj);
        }
        return msgObj.messageText;
    }

    /**
     * Applies the first matching processor to the message and always writes the silent flag, which
     * stays false when no processor matches.
     */
    private void handleServiceMessage(MessageObject msgObj) {
        CharSequence message = msgObj.messageText;

        String originalMessage = msgObj.messageText.toString();
        String messageLower = msgObj.messageText.toString().toLowerCase();
        boolean silent = false;
        for (PatternProccesser processer : serviceMessagePatternProccessers) {
            Matcher m = processer.pattern.matcher(messageLower);
            if (m.matches()) {
                // The message is marked silent when it contains some @ but not the current user's
                // whole @username; "@bobby" does not mention "@bob".
                String username = "@" + UserConfig.getCurrentUser().username;
                if (messageLower.contains("@") && !Pattern.compile(Pattern.quote(username.toLowerCase()) + "(?![a-z0-9_])").matcher(messageLower).find()) {
                    silent = true;
                }

                // Currency detection runs on the lowercased text; a BTC or BITS hit counts as
                // payment, and setType receives that flag.
                boolean isPayment = Currency.BTC.isCurrencyIncomingMessage(messageLower) || Currency.BITS.isCurrencyIncomingMessage(messageLower);
                boolean isGem = Currency.GEM.isCurrencyIncomingMessage(messageLower);
                switch (processer.operation) {
                    case OPERATION_CLEAR_MESSAGE: {
                        if (isPayment || isGem) {
                            GemMessageObject.setType(msgObj, isPayment);
                        }
                        // Extraction uses the original-case text; with fewer than two separators
                        // the text is left as it was.
                        CharSequence extracted = extractTextMessage(message);
                        msgObj.messageText = extracted != null ? extracted : message;
                        break;
                    }
                    case OPERATION_HIDE_MESSAGE: {
                        if (isPayment || isGem) {
                            GemMessageObject.setType(msgObj, isPayment);
                        }
                        GemMessageObject.setHidden(msgObj);
                        // The id saved by handleBotReply, or -1 when none; a bot reply whose id
                        // equals it was already handled and is not passed on again.
                        int latestMessageId = SharedPrefUtil.readInt(mContext, "gem-shared", "challenge_id", -1);
                        if (msgObj.messageOwner.from_id == TeleBotInteractor.getBotId() && msgObj.messageOwner.id != latestMessageId) {
                            // These prefix checks are case-sensitive although the pattern match
                            // was not, so a reply in other letter case is hidden but not handed to
                            // handleBotReply.
                            if (originalMessage.startsWith(".registerReply")) {
                                handleBotReply(msgObj, originalMessage, ".registerReply");
                            } else if (originalMessage.startsWith(".loginReply")) {
                                handleBotReply(msgObj, originalMessage, ".loginReply");
                            } else if (originalMessage.startsWith(".resetAccountReply")) {
                                handleBotReply(msgObj, originalMessage, ".resetAccountReply");
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        GemMessageObject.setSilent(msgObj, silent);
    }

    /**
     * Skips the header and the one char after it: for ".loginReply XYZ" startIndex is 12 and the
     * listener gets "XYZ". If nothing follows, the message is left untouched and no id is saved.
     */
    private void handleBotReply(MessageObject msgObj, String originalMessage, String header) {
        LoggerImpl.info(TAG, "handleBotReply '%s'", originalMessage);
        int startIndex = header.length() + 1;
        if (startIndex < originalMessage.length()) {
            msgObj.setContentIsRead();
            msgObj.setIsRead();
            // Saving the id before notifying makes later decodes of this same message skip it at
            // the challenge_id check.
            SharedPrefUtil.saveInt(mContext, "gem-shared", "challenge_id", msgObj.messageOwner.id);
            LoggerImpl.info(TAG, "Notifying gemsBotChallenge");

            String finalMessage = originalMessage.substring(startIndex);
            if (mOnBotReplyListener != null) {
                mOnBotReplyListener.onBotReply(finalMessage);
            }

            // Both the displayed text and the stored message body are replaced with the localized
            // welcome text.
            msgObj.messageText = LocaleController.getString("GemsWelcome", R.string.GemsWelcome);
            msgObj.messageOwner.message = msgObj.messageText.toString();
        }

    }



    /**
     * Request strings start with a dot and their header, so they match the HIDE processors and are
     * hidden when they appear in a chat.
     */
    public String getRegisterEncodedMessage(String gemLoginMaterial) {
        return String.format(".registerRequest %s", gemLoginMaterial);
    }

    public String getLoginEncodedMessage(String gemLoginMaterial) {
        return String.format(".loginRequest %s", gemLoginMaterial);
    }

    public String getResetEncodedMessage(String pinReset, String oldPinHash) {
        return String.format(".resetAccountRequest %s %s", pinReset, oldPinHash);
    }

    @Override
    public String generateSendString(String messageId, String encryptedContent) {
        // Yields lead, id, separator, a blank line and the content; this matches the CLEAR
        // pattern, and extractTextMessage on it returns the separator inside the lead followed by
        // the id.
        return SPECIAL_MAGIC_SERVICE_CHAR + messageId + SPECIAL_MAGIC_SEPARATOR + "\n\n" + encryptedContent;
    }

    public void setOnBotReplyListener(OnBotReplyListener onBotReplyListener) {
        mOnBotReplyListener = onBotReplyListener;
    }

    public interface OnBotReplyListener {
        void onBotReply(String gemsBotChallenge);
    }

    /**
     * Pairs a pattern with the operation applied when it matches the whole lowercased text.
     */
    class PatternProccesser {
        Pattern pattern;
        int operation;

        PatternProccesser(Pattern pattern, int operation) {
            this.pattern = pattern;
            this.operation = operation;
        }
    }

}
