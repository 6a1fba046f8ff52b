/*
 * Builds the rate-app-rating-selected event; stars is boxed to Integer, so the Bundle form keeps
 * it as an int.
 */
package org.mimerel.analytics.mixpanel.events;

public class RateAppRatingSelectEvent extends BaseEvent {
    public RateAppRatingSelectEvent() {
        super("rate-app-rating-selected");
    }

    public RateAppRatingSelectEvent stars(int stars) {
        put("stars", stars);
        return this;
    }
}
