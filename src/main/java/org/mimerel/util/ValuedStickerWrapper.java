/*
 * Passes the sticker straight to the callback, unchanged, on the caller's thread.
 */
package org.mimerel.util;

public class ValuedStickerWrapper {

    public interface Callback {
        void onSendSticker(Object sticker);
    }

    public void process(Object stickerObject, Callback cb) {
        cb.onSendSticker(stickerObject);
    }

}
