/*
 * Event named view_intro, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class IntroViewEvent extends BaseEvent {
    public IntroViewEvent() {
        super("view_intro");
    }
}
