/*
 * Builds the sticker_chosen event with three independent properties: chat_type (individual or
 * group), asset_type (sticker or gif) and phrase. Each setter returns this, and calling another
 * setter of the same family overwrites that key.
 */
package org.mimerel.analytics.mixpanel.events;

public class StickerChosenEvent extends BaseEvent {

    public StickerChosenEvent() {
        super("sticker_chosen");
    }

    public StickerChosenEvent chatTypeIndividual() {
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
