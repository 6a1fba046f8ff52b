/*
 * Analytics event named "paste_address" that records the asset type and the pasted address text
 * through chained setters.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.Currency;

public class SendToAddressPasteAddressEvent extends BaseEvent {

    public SendToAddressPasteAddressEvent() {
        super("paste_address");
    }

    public SendToAddressPasteAddressEvent type(Currency type) {
        put("asset_type", type.getName());
        return this;
    }

    public SendToAddressPasteAddressEvent address(String address) {
        // The address is stored exactly as passed.
        put("address", address);
        return this;
    }
}
