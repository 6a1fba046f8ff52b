package org.mimerel.getgems.analytics.mixpanel.events;

/**
 * Carries only the event name, with no properties.
 */
public class RegisterEnteredPinEvent extends BaseEvent {

    public RegisterEnteredPinEvent() {
        super("register_entered_pin");
    }
}
