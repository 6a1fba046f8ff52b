/*
 * Looks up the StickerValuedItem for a sticker id.
 */
package org.mimerel;

import org.mimerel.data.entities.valuedItem.StickerValuedItem;

public interface IValuedStickerCenter {
    StickerValuedItem getValuedSticker(long stickerID);
}
