/*
 * Builds the paste_address event with the currency name, in its original case, under asset_type
 * and the pasted text under address; both setters chain.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;

public class SendToAddressPasteAddressEvent extends BaseEvent {
    public SendToAddressPasteAddressEvent() {
        super("paste_address");
    }

    public SendToAddressPasteAddressEvent type(Currency currency) {
        put("asset_type", currency.getName());
        return this;
    }

    public SendToAddressPasteAddressEvent address(String address) {
        put("address", address);
        return this;
    }
}
