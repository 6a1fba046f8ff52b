/*
 * Event register_logged_in, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterLoggedInEvent extends BaseEvent {

    public RegisterLoggedInEvent() {
        super("register_logged_in");
    }
}
