/*
 * Builder for purchase_success that records the item type and name, either directly or from a
 * PurchaseItem.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.items.PurchaseItem;
import org.mimerel.getgems.entities.items.StickerPurchaseItem;

public class PurchaseSuccessEvent extends BaseEvent {
    public PurchaseSuccessEvent() {
        super("purchase_success");
    }

    public PurchaseSuccessEvent typeSticker() {
        put("type", "sticker");
        return this;
    }

    public PurchaseSuccessEvent typeGiftCard() {
        put("type", "gift card");
        return this;
    }

    public PurchaseSuccessEvent name(String name) {
        put("name", name);
        return this;
    }

    public PurchaseSuccessEvent item(PurchaseItem purchaseItem) {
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
