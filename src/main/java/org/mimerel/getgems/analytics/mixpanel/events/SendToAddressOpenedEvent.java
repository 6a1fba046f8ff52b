/*
 * Analytics event for opening send-to-address, with an optional asset-type property.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.Currency;

/**
 * Send to address
 */
public class SendToAddressOpenedEvent extends BaseEvent {

    public SendToAddressOpenedEvent() {
        super("send_to_address_opened");
    }

    public SendToAddressOpenedEvent type(Currency type) {
        // Stored without the upper-casing the send-funds events apply.
        put("asset_type", type.getName());
        return this;
    }
}
