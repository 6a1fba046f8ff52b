/*
 * Bus message naming which setting changed, by one of three int types, plus an untyped payload
 * whose class depends on the type.
 */
package org.mimerel.getgems.busEvents;

import org.mimerel.getgems.analytics.mixpanel.events.StickerSettingsChangeEvent;
import org.mimerel.getgems.entities.Currency;

public class SettingsChangeEvent {

    public final static int BTC_DISPLAY_UNIT_CHANGED = 0;
    public final static int TUTORIAL_RESET = 1;
    public final static int SMART_STICKER_CHANGE = 2;

    private int mType;
    private Object mData;

    public static SettingsChangeEvent newBtcDisplayChanged(Currency displayUnit) {
        return new SettingsChangeEvent(BTC_DISPLAY_UNIT_CHANGED, displayUnit);
    }

    public static SettingsChangeEvent newTutorialReset() {
        return new SettingsChangeEvent(TUTORIAL_RESET, null);
    }

    public static SettingsChangeEvent newSmartStickerChange(StickerSettingsChangeEvent data) {
        return new SettingsChangeEvent(SMART_STICKER_CHANGE, data);
    }

    /**
     * Private, so the three factories are the only way to build an instance, which keeps type and
     * data matched.
     */
    private SettingsChangeEvent(int type, Object data) {
        this.mType = type;
        this.mData = data;
    }

    public int getType() {
        return mType;
    }

    /**
     * Callers cast by type: a Currency for BTC_DISPLAY_UNIT_CHANGED, null for TUTORIAL_RESET, and
     * a StickerSettingsChangeEvent for SMART_STICKER_CHANGE, as the three factories set.
     */
    public Object getData() {
        return mData;
    }
}
