/*
 * Builds the rate-app-dismiss event, whose stage property records whether the dismissal came
 * before or after rating.
 */
package org.mimerel.analytics.mixpanel.events;

public class RateAppDismissEvent extends BaseEvent {
    public RateAppDismissEvent() {
        super("rate-app-dismiss");
    }

    public RateAppDismissEvent stageBeforeRating() {
        put("stage", "before rating");
        return this;
    }

    public RateAppDismissEvent stageAfterRating() {
        put("stage", "after rating");
        return this;
    }
}
