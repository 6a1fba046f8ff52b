package org.mimerel.getgems.analytics.mixpanel.events;

/**
 * Carries only the event name, with no properties.
 */
public class RegisterViewPhoneEvent extends BaseEvent {

    public RegisterViewPhoneEvent() {
        super("view_register_enter_phone");
    }
}
