/*
 * Analytics event with the fixed name "wallet_opened" and no setters.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class WalletOpenedEvent extends BaseEvent {

    public WalletOpenedEvent() {
        super("wallet_opened");
    }
}
