/*
 * Event view_register_set_inviter, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterViewInviterEvent extends BaseEvent {

    public RegisterViewInviterEvent() {
        super("view_register_set_inviter");
    }
}
