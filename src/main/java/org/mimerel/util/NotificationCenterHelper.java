/*
 * Listens to NotificationCenter for new messages and connection-state changes once init has
 * registered it; destroy removes both registrations and pairs with init. For a batch of new
 * messages it skips the client's own, checks each other message for gem and bitcoin payments, and
 * starts at most one wallet sync of each kind per batch. Connection changes push the current state
 * from ConnectionsManager into a publish subject.
 */
package org.mimerel.util;

import java.util.ArrayList;

import org.mimerel.domain.UseCaseFactory;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import rx.subjects.PublishSubject;

public class NotificationCenterHelper implements NotificationCenter.NotificationCenterDelegate {

    private static final int INVALID_MSG_ID = -1;

    private static final String TAG = NotificationCenterHelper.class.getSimpleName();

    private static NotificationCenterHelper sInstance = new NotificationCenterHelper();

    private final PublishSubject<Integer> mNetworkStateSubject = PublishSubject.create();

    public static NotificationCenterHelper getInstance() {
        return sInstance;
    }

    public void init() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUpdatedConnectionState);
    }

    public void destroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUpdatedConnectionState);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.didReceivedNewMessages) {
            // args[0] is the dialog id as a Long and args[1] the message list, as cast here; an
            // empty list returns without any sync.
            ArrayList<MessageObject> messageObjects = (ArrayList<MessageObject>) args[1];
            if (!messageObjects.isEmpty()) {
                long did = (Long) args[0];
                boolean notifyToWallet = false;
                boolean notifyBtc = false;
                for (MessageObject messageObject : messageObjects) {
                    TLRPC.Message message = messageObject.messageOwner;
                    // Messages whose sender is the logged-in client are skipped, so the client's
                    // own sends trigger no sync here.
                    boolean fromMe = message.from_id == UserConfig.getClientUserId();
                    if (!fromMe) {
                        Logger.debug(TAG, "=================== RECIEVE NEW MESSAGE START ===================");
                        Logger.debug(TAG, "did '%s' messageId '%s' isGemMessage '%s'", did, messageObject.messageText,
                                messageObject.gemsMessageType);

                        // One message can set both flags, and within a batch a flag only ever
                        // turns true.
                        if (GemMessageHelper.isGem(messageObject)) {
                            messageObject.getId();
                            notifyToWallet = true;
                        }

                        if (GemMessageHelper.isBtc(messageObject)) {
                            messageObject.getId();
                            notifyBtc = true;
                        }

                        Logger.debug(TAG, "MessageMoneyTransferEvent Message '%s' notifyGems '%s' notifyBtc '%s'",
                                messageObject.messageText, notifyToWallet, notifyBtc);
                        Logger.debug(TAG, "=================== RECIEVE NEW MESSAGE END ===================");
                    }
                }

                // Checked after the loop, so ten bitcoin messages in one batch still start a
                // single BTC sync.
                if (notifyBtc) {
                    UseCaseFactory.getInstance().createSyncBtcWalletData().execute();
                }

                if (notifyToWallet) {
                    UseCaseFactory.getInstance().createSyncGemWalletData().execute();
                }
            }

        } else if (id == NotificationCenter.didUpdatedConnectionState) {
            // The state is read from ConnectionsManager when the notification is handled rather
            // than taken from args.
            int state = ConnectionsManager.getInstance().getConnectionState();
            Logger.info(TAG, "didUpdatedConnectionState '%s'", state);
            mNetworkStateSubject.onNext(state);
        }
    }
}
