/*
 * Event qr_opened that stores the currency name under asset_type; type returns this for chaining.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;
import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class QROpenedEvent extends BaseEvent{

    public QROpenedEvent() {
        super("qr_opened");
    }

    public QROpenedEvent type(Currency currency) {
        put("asset_type", currency.getName());
        return this;
    }
}
