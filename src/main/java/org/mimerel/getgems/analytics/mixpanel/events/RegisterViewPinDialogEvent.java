/*
 * Event view_register_pin_dialog, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterViewPinDialogEvent extends BaseEvent {

    public RegisterViewPinDialogEvent() {
        super("view_register_pin_dialog");
    }
}
