/*
 * Event register_signed_up with a boolean already_had_account property, set through a chaining
 * setter.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterSignedUpEvent extends BaseEvent {
    public RegisterSignedUpEvent() {
        super("register_signed_up");
    }

    public RegisterSignedUpEvent alreadyHadAccount(boolean had) {
        put("already_had_account", had);
        return this;
    }

}
