// Stand-in for the host messenger app: a message as shown to the signed-in user.
package org.telegram.messenger;

import org.mimerel.messenger.GetGems;
import org.telegram.tgnet.TLRPC;

public class MessageObject {

    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    public int gemsMessageType;

    public MessageObject(TLRPC.Message message) {
        messageOwner = message;
        messageText = message.message == null ? "" : message.message;
        // The add-on decodes its service messages and tags them (gemsMessageType).
        messageText = GetGems.getInstance().getServiceMessagesHelper().decodeMessage(this);
    }

    public int getId() {
        return messageOwner.id;
    }

    public boolean isSticker() {
        return messageOwner.media != null && messageOwner.media.document != null;
    }
}
