package org.mimerel.util;

import org.mimerel.GetGemsLib;
import org.mimerel.IStickerValuedItem;
import org.mimerel.IValuedStickerCenter;
import org.mimerel.data.entities.valuedItem.StickerValuedItem;

public class StickerProductHelper {

    public static IStickerValuedItem getValuedItem(long id, Object document) {
        IValuedStickerCenter center = GetGemsLib.getInstance().getValuedStickerCenter();
        if (center == null) return null;
        StickerValuedItem item = center.getValuedSticker(id);
        if (item != null) item.setDocument(document);
        return item;
    }

}
