/*
 * Event reward_inviter with name and gemsId string properties, each set by a chaining setter.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RewardInviterEvent extends BaseEvent {

    public RewardInviterEvent() {
        super("reward_inviter");
    }

    public RewardInviterEvent name(String s) {
        put("name", s);
        return this;
    }

    public RewardInviterEvent gemsId(String s) {
        put("gemsId", s);
        return this;
    }

}
