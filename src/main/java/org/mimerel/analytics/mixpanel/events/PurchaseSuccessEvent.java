/*
 * Builds the purchase_success event with the same type and name properties as the request and
 * error events. getType lets callers read back which branch item took.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.presentation.ui.items.PurchaseItem;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;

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

    /**
     * The instanceof test picks the type: a StickerPurchaseItem gives sticker and anything else
     * gives gift card. A type setter called afterwards overrides it.
     */
    public PurchaseSuccessEvent item(PurchaseItem purchaseItem) {
        if (purchaseItem instanceof StickerPurchaseItem) {
            typeSticker();
        } else {
            typeGiftCard();
        }
        name(purchaseItem.getName());
        return this;
    }

    /**
     * Returns null until a type setter or item has run.
     */
    public String getType() {
        return (String) mProperties.get("type");
    }
}
