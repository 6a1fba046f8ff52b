package org.mimerel.getgems.analytics.mixpanel.events;

/**
 * Carries only the event name, with no properties.
 */
public class RegisterViewPhoneVerificationEvent extends BaseEvent {

    public RegisterViewPhoneVerificationEvent() {
        super("view_register_verify_phone");
    }
}
