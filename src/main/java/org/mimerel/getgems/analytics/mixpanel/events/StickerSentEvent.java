/*
 * Analytics event for a sent sticker, adding to the chosen-event properties a "sticker_type" of
 * regular, smart, gem value or USD value.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class StickerSentEvent extends BaseEvent {
    public StickerSentEvent() {
        super("sticker_sent");
    }

    public StickerSentEvent chatTypeIndividual() {
        put("chat_type", "individual");
        return this;
    }

    public StickerSentEvent chatTypeGroup() {
        put("chat_type", "group");
        return this;
    }

    public StickerSentEvent assetTypeSticker() {
        put("asset_type", "sticker");
        return this;
    }

    public StickerSentEvent assetTypeGif() {
        put("asset_type", "gif");
        return this;
    }

    public StickerSentEvent stickerTypeRegular() {
        put("sticker_type", "regular");
        return this;
    }

    public StickerSentEvent stickerTypeSmart() {
        put("sticker_type", "smart");
        return this;
    }

    public StickerSentEvent phrase(String phrase) {
        put("phrase", phrase);
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a chain; call it
     * as a separate statement on the event.
     */
    public void stickerTypeGemValue() {
        put("sticker_type", "gem_value");
    }

    public void stickerTypeDollarValue() {
        // Stores "usd_value" under "sticker_type", the key the regular and smart setters also
        // write.
        put("sticker_type", "usd_value");
    }
}
