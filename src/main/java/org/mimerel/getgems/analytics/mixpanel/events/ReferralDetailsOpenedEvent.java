/*
 * Event referral_details_opened, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class ReferralDetailsOpenedEvent extends BaseEvent {
    public ReferralDetailsOpenedEvent() {
        super("referral_details_opened");
    }
}
