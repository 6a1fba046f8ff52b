/*
 * Builder for the address_copied event. Each setter stores one property and returns this so calls
 * can chain before tracking. type stores the currency name under asset_type.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;
import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class AddressCopiedEvent extends BaseEvent {
    public AddressCopiedEvent() {
        super("address_copied");
    }

    public AddressCopiedEvent address(String address) {
        put("address", address);
        return this;
    }

    public AddressCopiedEvent type(Currency currency) {
        put("asset_type", currency.getName());
        return this;
    }

}
