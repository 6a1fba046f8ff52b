/*
 * Analytics event with only the fixed name "send_funds_opened" and no setters of its own.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class SendFundsOpenedEvent extends BaseEvent {
    public SendFundsOpenedEvent() {
        super("send_funds_opened");
    }
}
