/*
 * Builds the sticker_sent event with chat_type, asset_type, phrase and sticker_type. Four setters
 * share the sticker_type key, so regular, smart, gem_value and usd_value exclude one another, and
 * getType returns whichever was written last.
 */
package org.mimerel.analytics.mixpanel.events;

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
     * Returns void, so it ends a call chain and must be called as its own statement; the same
     * holds for stickerTypeDollarValue.
     */
    public void stickerTypeGemValue() {
        put("sticker_type", "gem_value");
    }

    public void stickerTypeDollarValue() {
        put("sticker_type", "usd_value");
    }

    public String getType() {
        return (String) mProperties.get("sticker_type");
    }
}
