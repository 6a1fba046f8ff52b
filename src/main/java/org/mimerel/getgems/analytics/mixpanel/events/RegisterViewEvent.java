/*
 * Event view_registration with current_view_num holding the given int, set through a chaining
 * setter.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterViewEvent extends BaseEvent {

    public RegisterViewEvent() {
        super("view_registration");
    }

    public RegisterViewEvent currentViewNum(int currentViewNum) {
        put("current_view_num", currentViewNum);
        return this;
    }
}
