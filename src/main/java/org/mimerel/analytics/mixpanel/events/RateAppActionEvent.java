/*
 * Builds the rate-app-action event, whose type is store or feedback; the setter called last wins.
 */
package org.mimerel.analytics.mixpanel.events;

public class RateAppActionEvent extends BaseEvent {
    public RateAppActionEvent() {
        super("rate-app-action");
    }

    public RateAppActionEvent typeStores() {
        put("type", "store");
        return this;
    }

    public RateAppActionEvent typeFeedback() {
        put("type", "feedback");
        return this;
    }
}
