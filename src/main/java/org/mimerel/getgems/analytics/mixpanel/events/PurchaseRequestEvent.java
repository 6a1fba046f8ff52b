/*
 * Builder for purchase_request that records the item type and name, either directly or from a
 * PurchaseItem.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.items.PurchaseItem;
import org.mimerel.getgems.entities.items.StickerPurchaseItem;

public class PurchaseRequestEvent extends BaseEvent {
    public PurchaseRequestEvent() {
        super("purchase_request");
    }

    public PurchaseRequestEvent typeSticker() {
        put("type", "sticker");
        return this;
    }

    public PurchaseRequestEvent typeGiftCard() {
        put("type", "gift card");
        return this;
    }

    public PurchaseRequestEvent name(String name) {
        put("name", name);
        return this;
    }

    public PurchaseRequestEvent item(PurchaseItem purchaseItem) {
        // Any item that is not a StickerPurchaseItem is recorded as a gift card.
        if (purchaseItem instanceof StickerPurchaseItem) {
            typeSticker();
        } else {
            typeGiftCard();
        }

        // A null item gets past instanceof and throws NullPointerException here.
        name(purchaseItem.getName());

        return this;
    }
}
