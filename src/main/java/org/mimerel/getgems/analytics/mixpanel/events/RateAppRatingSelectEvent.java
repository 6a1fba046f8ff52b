/*
 * Event rate-app-rating-selected; stars stores any int unchanged, with no range check.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class RateAppRatingSelectEvent extends BaseEvent {
    public RateAppRatingSelectEvent() {
        super("rate-app-rating-selected");
    }

    public RateAppRatingSelectEvent stars(int s) {
        put("stars", s);
        return this;
    }


}
