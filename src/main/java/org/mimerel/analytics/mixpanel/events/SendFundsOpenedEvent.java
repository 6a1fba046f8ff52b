/*
 * Builds the send_funds_opened event, which carries only its name and no properties.
 */
package org.mimerel.analytics.mixpanel.events;

public class SendFundsOpenedEvent extends BaseEvent {
    public SendFundsOpenedEvent() {
        super("send_funds_opened");
    }
}
