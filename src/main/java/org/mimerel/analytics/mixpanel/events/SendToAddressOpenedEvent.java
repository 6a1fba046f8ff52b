/*
 * Builds the send_to_address_opened event. type stores the Currency name under asset_type as it
 * is, without the upper-casing that the send-funds events apply.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;

public class SendToAddressOpenedEvent extends BaseEvent {

    public SendToAddressOpenedEvent() {
        super("send_to_address_opened");
    }

    public SendToAddressOpenedEvent type(Currency currency) {
        put("asset_type", currency.getName());
        return this;
    }
}
