/*
 * Builder for purchase_error that carries the item type, the item name and the error text.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.items.PurchaseItem;
import org.mimerel.getgems.entities.items.StickerPurchaseItem;

public class PurchaseErrorEvent extends BaseEvent {
    public PurchaseErrorEvent() {
        super("purchase_error");
    }

    public PurchaseErrorEvent typeSticker() {
        put("type", "sticker");
        return this;
    }

    public PurchaseErrorEvent typeGiftCard() {
        put("type", "gift card");
        return this;
    }

    public PurchaseErrorEvent name(String name) {
        put("name", name);
        return this;
    }

    public PurchaseErrorEvent error(String error) {
        put("error", error);
        return this;
    }

    public PurchaseErrorEvent item(PurchaseItem purchaseItem) {
        // Any item that is not a StickerPurchaseItem, including classes not known here, is
        // recorded as a gift card.
        if (purchaseItem instanceof StickerPurchaseItem) {
            typeSticker();
        } else {
            typeGiftCard();
        }

        // A null item reaches this line, because instanceof is false for null, and it throws
        // NullPointerException here.
        name(purchaseItem.getName());

        return this;
    }
}
