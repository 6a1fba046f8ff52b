/*
 * Recognises and rewrites service messages carried inside chat text, and builds the outgoing
 * strings for them. Outgoing text is a fixed prefix, a payload and a separator char, followed by
 * the welcome text. Incoming text that starts with that prefix, or with a dot, counts as a service
 * message. Decoding runs such text through a list of pattern processors, and the first whose
 * pattern matches the lowercased text decides the operation. Clearing cuts the text down to the
 * payload and tags its currency; hiding tags it hidden. Sticker messages bypass this and get a
 * value string appended instead.
 */
package org.mimerel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mimerel.IBotInterface;
import org.mimerel.IServiceMessenger;
import org.mimerel.IStickerValuedItem;
import org.mimerel.data.entities.Currency;
import org.mimerel.messenger.GetGems;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class ServiceMessagesController implements IServiceMessenger, IBotInterface {

    /**
     * The prefix ends with this char, and generateSendString writes a second one after the
     * payload, so the payload sits between the first two.
     */
    private static final char SPECIAL_MAGIC_SEPARATOR = '\u200B';
	private static final String SPECIAL_MAGIC_SERVICE_CHAR = "\uD83D\uDC8E "+ SPECIAL_MAGIC_SEPARATOR;

    public static final int OPERATION_CLEAR_MESSAGE = 0;

    public static final int OPERATION_HIDE_MESSAGE = 1;

	private List<PatternProcessor> mServiceMessagePatternProcessors = new ArrayList<>();

    private Pattern mPattern1;
    private Pattern mPattern2;


    public ServiceMessagesController() {

        // Both patterns are anchored at the start and use DOTALL so multi-line text still matches.
        // The second catches dot-commands such as the one getAuthenticateString builds.
        mPattern1 = Pattern.compile("^"+SPECIAL_MAGIC_SERVICE_CHAR+".*", Pattern.DOTALL);
        mPattern2 = Pattern.compile("^\\..*", Pattern.DOTALL);

		// The single registered processor matches the leading part of the prefix, anything up to a
		// separator, then anything. It is lowercased to line up with the lowercased text it is
		// matched against.
		mServiceMessagePatternProcessors.add(new PatternProcessor(Pattern.compile(("(^\uD83D\uDC8E .*"+SPECIAL_MAGIC_SEPARATOR+").*$").toLowerCase(), Pattern.DOTALL), OPERATION_CLEAR_MESSAGE));
	}

	/**
	 * Only the first matching processor counts. Just OPERATION_HIDE_MESSAGE yields true, while a
	 * clear match or no match leaves the result false.
	 */
	public boolean shouldHideServiceMessage(String messageText) {
        boolean hide = false;
		if (isServiceMessage(messageText)) {

			for (PatternProcessor proccesser : mServiceMessagePatternProcessors) {
				Matcher matcher = proccesser.pattern.matcher(messageText.toLowerCase());
				if (matcher.matches()) {
					switch (proccesser.operation) {
						case OPERATION_HIDE_MESSAGE:
							hide = true;
							break;
					}

					break;
				}
			}
		}

		return  hide;
	}

	/**
	 * For stickers with a valued item, the message is typed as non-BTC and the result is the text,
	 * a space, then the item's value string. Other messages go through internalDecodeMessage,
	 * which may rewrite messageText in place before it is returned.
	 */
	public CharSequence decodeMessage(MessageObject messageObject) {
        CharSequence result;
		if (messageObject.isSticker()) {
			TLRPC.Document document = messageObject.messageOwner.media.document;
			IStickerValuedItem valuedItem = StickerProductHelper.getValuedItem(document.id, document);

			if (valuedItem != null) {
				GemMessageHelper.setType(messageObject, false);
				result = String.format("%s %s", messageObject.messageText.toString(), valuedItem.getValueString(GetGems.gem()));
			} else {
				result = messageObject.messageText;
			}
		} else {

            result = internalDecodeMessage(messageObject);
        }



		return result;
	}

	// Returns the text between the first two separators, starting at the first one
	private CharSequence extractTextMessage(CharSequence serviceMessage) {
    	CharSequence result = null;
		if(serviceMessage!=null) {
			// Worked case: with separators at 2 and 9, subSequence(2, 9) returns the first
			// separator and the six chars after it. Fewer than two separators, or null input,
			// gives null, and k<2 ignores later separators.
			int[] indexes = new int[]{-1, -1};
			int k = 0;
			for(int i =0; i< serviceMessage.length(); i++) {
				char c = serviceMessage.charAt(i);
				if (c == SPECIAL_MAGIC_SEPARATOR && k<2) {
					indexes[k++] = i;
				}
			}

			if (indexes[0] != -1 && indexes[1] != -1) {
				result = serviceMessage.subSequence(indexes[0], indexes[1]);
			}
		}

		return result;
	}

	private boolean isServiceMessage(String messageText) {

		return messageText!=null && !messageText.isEmpty() && (mPattern1.matcher(messageText.toLowerCase()).matches() || mPattern2.matcher(messageText.toLowerCase()).matches());
	}

	/**
	 * Static, so it reaches the matching and rewriting through the app-wide helper from GetGems
	 * rather than through this instance.
	 */
	private static CharSequence internalDecodeMessage(MessageObject messageMine) {
		if(GetGems.getInstance().getServiceMessagesHelper().isServiceMessage(messageMine.messageText.toString())){
			GetGems.getInstance().getServiceMessagesHelper().handleServiceMessage(messageMine);
		}

		return messageMine.messageText;
	}

	/**
	 * Mutates the message in place. setSilent runs after the loop even when no processor matched,
	 * with silent left false.
	 */
	private void handleServiceMessage(MessageObject messageMine) {
		CharSequence res = messageMine.messageText;
		boolean silent = false;
		final String lowerCaseMessage = messageMine.messageText.toString().toLowerCase();

		for(PatternProcessor proccesser : mServiceMessagePatternProcessors ) {
			Matcher matcher = proccesser.pattern.matcher(lowerCaseMessage);
			if(matcher.matches()) {

				// A message that contains '@' but not the current user's whole "@username" is
				// marked silent; "@bobby" does not mention "@bob".
				if(UserConfig.getCurrentUser()!=null) {
                    final String userName = "@" + UserConfig.getCurrentUser().username;
					if(lowerCaseMessage.contains("@") && !Pattern.compile(Pattern.quote(userName.toLowerCase()) + "(?![a-z0-9_])").matcher(lowerCaseMessage).find()){
						silent = true;
					}

				}

				switch (proccesser.operation) {
					case OPERATION_CLEAR_MESSAGE:
						// When no payload is found, the text is left untouched and the currency
						// tagging below is skipped.
						CharSequence extracted = extractTextMessage(res);
						if (extracted == null) {
							break;
						}
						messageMine.messageText = extracted;
						if(messageMine.messageOwner!=null){
							// When entities exist, the media is replaced with empty media, and
							// entities starting at or past the new, shorter text length are
							// dropped. Entities that start inside the text but run past its end
							// are kept.
							if(messageMine.messageOwner.entities != null){

                                messageMine.messageOwner.media = new TLRPC.TL_messageMediaEmpty();
                                ArrayList<TLRPC.MessageEntity> entities = messageMine.messageOwner.entities;
                                Iterator<TLRPC.MessageEntity> iterator = entities.iterator();
                                while (iterator.hasNext()) {
                                    TLRPC.MessageEntity entity = iterator.next();
                                    if (entity.offset >= messageMine.messageText.length()) {
                                        iterator.remove();
                                    }
                                }
							}
						}

						// Currency is read from the cut-down text; setType gets true for BTC or
						// BITS and false for GEM.
						boolean isBTC = Currency.BTC.isCurrencyIncomingMessage(messageMine.messageText.toString()) || Currency.BITS.isCurrencyIncomingMessage(messageMine.messageText.toString());
						boolean isGEM = Currency.GEM.isCurrencyIncomingMessage(messageMine.messageText.toString());

						if((isBTC || isGEM)){
							GemMessageHelper.setType(messageMine, isBTC);
						}

						break;
					case OPERATION_HIDE_MESSAGE:

						// Unlike the clear branch, detection here runs on the lowercased original
						// text.
						boolean isBTC2 = Currency.BTC.isCurrencyIncomingMessage(lowerCaseMessage) || Currency.BITS.isCurrencyIncomingMessage(lowerCaseMessage);
						boolean isGEM2 = Currency.GEM.isCurrencyIncomingMessage(lowerCaseMessage);

						if (isBTC2 || isGEM2) {
							GemMessageHelper.setType(messageMine, isBTC2);
						}

						GemMessageHelper.setHidden(messageMine);
						break;
				}

				break;
			}
		}

		GemMessageHelper.setSilent(messageMine, silent);
	}


	/**
	 * The leading dot makes this text match mPattern2, so it is itself treated as a service
	 * message.
	 */
	public String getAuthenticateString(String s) {
		return String.format(".authenticateMe %s", s);
	}
	@Override
	public String generateSendString(String sendString, String welcomeString) {

		StringBuilder sb = new StringBuilder();

		// For example, payload "pay 5" and welcome "hi" give the prefix, "pay 5", a separator, two
		// newlines, then "hi". extractTextMessage later returns the separator ending the prefix
		// plus "pay 5".
		sb.append(SPECIAL_MAGIC_SERVICE_CHAR).append(sendString).append(SPECIAL_MAGIC_SEPARATOR).append("\n\n")
                .append(welcomeString)
                ;

		return sb.toString();
	}

	@Override
	public void register(OnBotReplyListener listener) {
		MessagesController.getInstance().setOnBotReplyListener(listener);
	}

	@Override
	public void unregister() {
		// Clears the reply listener by passing null to MessagesController.
		MessagesController.getInstance().setOnBotReplyListener(null);
	}

	@Override
	public String createAuthenticateString(String gemUniqueId) {
		return getAuthenticateString(gemUniqueId);
	}

	/**
	 * Pairs a compiled pattern with one of the OPERATION_ constants.
	 */
	class PatternProcessor {
		Pattern pattern;

		int operation;


		PatternProcessor(Pattern pattern, int operation) {
			this.pattern = pattern;
			this.operation = operation;
		}
	}
}
