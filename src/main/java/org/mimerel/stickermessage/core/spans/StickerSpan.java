/*
 * An SMSpan whose item is a sticker, adding a pack-id lookup through that sticker.
 */
package org.mimerel.stickermessage.core.spans;

import android.graphics.drawable.Drawable;

import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.Phrase;

public class StickerSpan extends SMSpan<StickerMessage.Sticker> {

    public StickerSpan(Drawable drawable, Phrase phrase) {
        super(drawable, phrase);
    }

    public StickerSpan(Drawable drawable, StickerMessage.Sticker sticker, Phrase phrase) {
        super(drawable, sticker, phrase);
    }

    /**
     * Requires the sticker constructor; with the two-argument one the item is null and this call
     * throws.
     */
    public long getInternalPackId() {
        return getItem().getInternalPackId();
    }
}
