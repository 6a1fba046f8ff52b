package org.mimerel.getgems.analytics.mixpanel.events;

/**
 * Carries only the event name, with no properties.
 */
public class IntroViewEvent extends BaseEvent {
    public IntroViewEvent() {
        super("view_intro");
    }
}
