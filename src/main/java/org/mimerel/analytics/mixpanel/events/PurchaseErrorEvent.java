/*
 * Builds the purchase_error event, recording which item failed to buy and why. The item method
 * fills type and name from a PurchaseItem, and error adds the message.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.presentation.ui.items.PurchaseItem;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;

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

    /**
     * Anything that is not a StickerPurchaseItem is labelled gift card, including null, because
     * null fails instanceof; a null item then throws on getName after the type is written.
     */
    public PurchaseErrorEvent item(PurchaseItem purchaseItem) {
        if (purchaseItem instanceof StickerPurchaseItem) {
            typeSticker();
        } else {
            typeGiftCard();
        }
        name(purchaseItem.getName());
        return this;
    }
}
