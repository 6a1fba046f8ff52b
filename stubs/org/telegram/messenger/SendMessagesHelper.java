// Stand-in for the host messenger app: sends messages into the in-memory messenger. A message to a
// bot is posted to the wallet-server stand-in's bot, whose reply comes back as an incoming message.
package org.telegram.messenger;

import org.json.JSONObject;
import org.mimerel.IBotInterface;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendMessagesHelper {

    private static final SendMessagesHelper sInstance = new SendMessagesHelper();

    private final ExecutorService mBotQueue = Executors.newSingleThreadExecutor();
    private TLRPC.ChatFull mCurrentChatInfo;

    public static SendMessagesHelper getInstance() {
        return sInstance;
    }

    /** The broadcast list that messages to its id go to, one private message per member. */
    public void setCurrentChatInfo(TLRPC.ChatFull info) {
        mCurrentChatInfo = info;
    }

    public void sendMessage(String message, long peer, MessageObject replyToMsg, Object webPage, boolean searchLinks,
                            boolean asAdmin, Object entities, Object replyMarkup, Object params) {
        // replyToMsg, webPage, searchLinks, asAdmin, entities, replyMarkup and params are ignored,
        // so a sent message never carries a reply, link preview, entities or keyboard, which the
        // app's sends can.
        TLRPC.ChatFull broadcast = mCurrentChatInfo;
        if (broadcast != null && peer == broadcast.id) {
            for (TLRPC.ChatParticipant participant : new ArrayList<>(broadcast.participants.participants)) {
                if (participant.user_id != UserConfig.getClientUserId()) {
                    send(participant.user_id, message, null);
                }
            }
        } else {
            send(peer, message, null);
        }
    }

    public void sendSticker(TLRPC.Document document, long peer, MessageObject replyToMsg, boolean asAdmin) {
        // replyToMsg and asAdmin are ignored, so the sticker is never sent as a reply.
        send(peer, "", document);
    }

    /** Main thread. */
    private void send(long peer, String text, TLRPC.Document document) {
        final int me = UserConfig.getClientUserId();
        TLRPC.Message message = newMessage(me, text);
        if ((int) peer < 0) {
            message.to_id.chat_id = -(int) peer;
        } else {
            message.to_id.user_id = (int) peer;
        }
        if (document != null) {
            message.media = new TLRPC.MessageMedia();
            message.media.document = document;
        }
        MessagesController.getInstance().addMessage(message);
        final TLRPC.User bot = MessagesController.getInstance().getUser(message.to_id.user_id);
        if (bot != null && bot.bot && !text.isEmpty()) {
            askBot(bot, me, text);
        }
    }

    private TLRPC.Message newMessage(int fromId, String text) {
        TLRPC.Message message = new TLRPC.Message();
        message.id = MessagesController.getInstance().mLastMessageId.incrementAndGet();
        message.from_id = fromId;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.message = text;
        return message;
    }

    private void askBot(final TLRPC.User bot, final int userId, final String text) {
        mBotQueue.execute(new Runnable() {
            @Override
            public void run() {
                String reply = "";
                try {
                    JSONObject answer = ConnectionsManager.botRequest(bot.username,
                            new JSONObject().put("userId", userId).put("text", text).toString());
                    reply = answer == null ? "" : answer.optString("reply");
                } catch (Exception e) {
                    FileLog.e("tmessages", e);
                }
                final String replyText = reply;
                if (!replyText.isEmpty()) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            TLRPC.Message message = newMessage(bot.id, replyText);
                            message.to_id.user_id = userId;
                            MessagesController controller = MessagesController.getInstance();
                            controller.addMessage(message);
                            IBotInterface.OnBotReplyListener listener = controller.mOnBotReplyListener;
                            if (listener != null) {
                                listener.onBotReply(replyText, true);
                            }
                        }
                    });
                }
            }
        });
    }
}
