/*
 * Builds the rate-app-popup event, whose origin is either auto or store, set by the matching
 * setter.
 */
package org.mimerel.analytics.mixpanel.events;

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
