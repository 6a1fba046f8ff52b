/*
 * Analytics event recording the state of three sticker settings as booleans, each set by a chained
 * setter.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class StickerSettingsChangeEvent extends BaseEvent {
    public StickerSettingsChangeEvent() {
        super("sticker_settings_change");
    }

    public StickerSettingsChangeEvent featureEnable(boolean b) {
        // The flag is stored as a boolean, as are the other two.
        put("feature_enable", b);
        return this;
    }

    public StickerSettingsChangeEvent gifEnable(boolean b) {
        put("gif_enable", b);
        return this;
    }

    public StickerSettingsChangeEvent viralLinkEnable(boolean b) {
        put("viral_link_enable", b);
        return this;
    }
}
