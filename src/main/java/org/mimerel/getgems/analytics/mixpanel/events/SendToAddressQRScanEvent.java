/*
 * Analytics event for a scanned QR code, carrying the asset type and the scanned text.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.getgems.entities.Currency;

public class SendToAddressQRScanEvent extends BaseEvent {

    public SendToAddressQRScanEvent() {
        super("qr_scanned");
    }

    public SendToAddressQRScanEvent type(Currency type) {
        put("asset_type", type.getName());
        return this;
    }

    public SendToAddressQRScanEvent text(String text) {
        // The text setter writes under the key "data", not "text".
        put("data", text);
        return this;
    }
}
