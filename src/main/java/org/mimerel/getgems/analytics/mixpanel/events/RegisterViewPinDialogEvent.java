package org.mimerel.getgems.analytics.mixpanel.events;

/**
 * Carries only the event name, with no properties.
 */
public class RegisterViewPinDialogEvent extends BaseEvent {

    public RegisterViewPinDialogEvent() {
        super("view_register_pin_dialog");
    }
}
