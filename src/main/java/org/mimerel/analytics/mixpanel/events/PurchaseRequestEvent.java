/*
 * Builds the purchase_request event for a purchase attempt, filled from a PurchaseItem by item or
 * piece by piece with the type and name setters.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.presentation.ui.items.PurchaseItem;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;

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

    /**
     * A sticker item gets type sticker and every other PurchaseItem is recorded as gift card; the
     * item's name is stored afterwards.
     */
    public PurchaseRequestEvent item(PurchaseItem purchaseItem) {
        if (purchaseItem instanceof StickerPurchaseItem) {
            typeSticker();
        } else {
            typeGiftCard();
        }
        name(purchaseItem.getName());
        return this;
    }
}
