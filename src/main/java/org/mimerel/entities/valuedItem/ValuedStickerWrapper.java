/*
 * Hands a sticker document straight to the given callback's onSendSticker; a null callback throws
 * NullPointerException.
 */
package org.mimerel.entities.valuedItem;

import org.telegram.messenger.TLRPC;

public class ValuedStickerWrapper {

    public void process(TLRPC.Document document, Callback callback) {
        callback.onSendSticker(document);
    }

    public interface Callback {
        void onSendSticker(TLRPC.Document document);
    }
}
