/*
 * Analytics event named "unsolicited_message" that can carry a username through a chained setter.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class UnsolicitedMessageEvent extends BaseEvent {

    public UnsolicitedMessageEvent() {
        super("unsolicited_message");
    }

    public UnsolicitedMessageEvent username(String username) {
        put("username", username);
        return this;
    }
}
