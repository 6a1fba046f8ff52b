/*
 * Event rate-app-action whose type property is either store or feedback; if both setters are
 * called, the later one wins.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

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
