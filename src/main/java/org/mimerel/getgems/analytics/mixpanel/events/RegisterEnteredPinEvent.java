/*
 * Event register_entered_pin, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterEnteredPinEvent extends BaseEvent {

    public RegisterEnteredPinEvent() {
        super("register_entered_pin");
    }
}
