/*
 * Event view_register_verify_phone, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterViewPhoneVerificationEvent extends BaseEvent {

    public RegisterViewPhoneVerificationEvent() {
        super("view_register_verify_phone");
    }
}
