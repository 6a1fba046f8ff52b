/*
 * Event view_register_enter_phone, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterViewPhoneEvent extends BaseEvent {

    public RegisterViewPhoneEvent() {
        super("view_register_enter_phone");
    }
}
