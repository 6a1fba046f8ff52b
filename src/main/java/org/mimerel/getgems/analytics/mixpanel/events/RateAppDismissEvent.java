/*
 * Event rate-app-dismiss that records a stage of before rating or after rating; the stage key
 * keeps only the last value set.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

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
