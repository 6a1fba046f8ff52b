/*
 * Builds the qr_scanned event, storing the currency name under asset_type and the scanned text
 * under the data key, not under a key named text.
 */
package org.mimerel.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;

public class SendToAddressQRScanEvent extends BaseEvent {

    public SendToAddressQRScanEvent() {
        super("qr_scanned");
    }

    public SendToAddressQRScanEvent type(Currency currency) {
        put("asset_type", currency.getName());
        return this;
    }

    public SendToAddressQRScanEvent text(String text) {
        put("data", text);
        return this;
    }
}
