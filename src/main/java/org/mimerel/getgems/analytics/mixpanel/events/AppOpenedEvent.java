/*
 * Builder for the gg_opened event, with both balances and the first referral parameters as
 * properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.json.JSONObject;
import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class AppOpenedEvent extends BaseEvent {

    public AppOpenedEvent() {
        super("gg_opened");
    }

    public AppOpenedEvent btcBalance(long btcBalance) {
        put("btcBalance", btcBalance);
        return this;
    }

    public AppOpenedEvent gemBalance(long gemBalance) {
        put("gemBalance", gemBalance);
        return this;
    }

    /**
     * Returns BaseEvent rather than AppOpenedEvent, so in a chain of this class's setters it must
     * come last.
     */
    public BaseEvent firstReferralData(JSONObject getFirstReferringParams) {
        put("firstReferralParams", getFirstReferringParams);
        return this;
    }
}
