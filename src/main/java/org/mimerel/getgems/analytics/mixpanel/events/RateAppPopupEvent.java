/*
 * Event rate-app-popup that records the origin as auto or store; a second origin call overwrites
 * the first.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class RateAppPopupEvent extends BaseEvent {
    public RateAppPopupEvent() {
        super("rate-app-popup");
    }

    public RateAppPopupEvent originAuto() {
        put("origin", "auto");
        return this;
    }

    public RateAppPopupEvent originStore() {
        put("origin", "store");
        return this;
    }


}
