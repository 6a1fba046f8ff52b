/*
 * Builds the sticker_settings_change event with three boolean flags. Each is stored as a Boolean,
 * which getPropertiesBundle does not copy, so the flags appear only in getProperties.
 */
package org.mimerel.analytics.mixpanel.events;

public class StickerSettingsChangeEvent extends BaseEvent {

    public StickerSettingsChangeEvent() {
        super("sticker_settings_change");
    }

    public StickerSettingsChangeEvent featureEnable(boolean featureEnabled) {
        put("feature_enable", featureEnabled);
        return this;
    }

    public StickerSettingsChangeEvent gifEnable(boolean gifEnabled) {
        put("gif_enable", gifEnabled);
        return this;
    }

    public StickerSettingsChangeEvent viralLinkEnable(boolean viralLinkEnabled) {
        put("viral_link_enable", viralLinkEnabled);
        return this;
    }
}
