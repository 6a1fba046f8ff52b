/*
 * Builder for referral-branch with error text, the referrer's gems id and username, and a
 * first-session flag.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class ReferalBranchEvent extends BaseEvent {

    public ReferalBranchEvent() {
        super("referral-branch");
    }

    public ReferalBranchEvent error(String errorString) {
        put("error", errorString);
        return this;
    }

    public ReferalBranchEvent gemsId(String referrerGemsUserId) {
        put("referrer_gems_id", referrerGemsUserId);
        return this;
    }

    public ReferalBranchEvent username(String referrerUsername) {
        put("referrer_gems_username", referrerUsername);
        return this;
    }

    public ReferalBranchEvent isFirstSession(boolean firstSession) {
        // Stored as a Boolean, so it reaches Mixpanel as a JSON true or false.
        put("is_first_session", firstSession);
        return this;
    }
}
