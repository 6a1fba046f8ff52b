/*
 * Analytics event for picking a sticker or GIF, recording chat type, asset type and search phrase
 * through chained setters.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class StickerChosenEvent extends BaseEvent {
    public StickerChosenEvent() {
        super("sticker_chosen");
    }

    public StickerChosenEvent chatTypeIndividual() {
        // The chat-type and asset-type setters come in pairs, and each pair writes the same key
        // with different values.
        put("chat_type", "individual");
        return this;
    }

    public StickerChosenEvent chatTypeGroup() {
        put("chat_type", "group");
        return this;
    }

    public StickerChosenEvent assetTypeSticker() {
        put("asset_type", "sticker");
        return this;
    }

    public StickerChosenEvent assetTypeGif() {
        put("asset_type", "gif");
        return this;
    }

    public StickerChosenEvent phrase(String phrase) {
        put("phrase", phrase);
        return this;
    }
}
