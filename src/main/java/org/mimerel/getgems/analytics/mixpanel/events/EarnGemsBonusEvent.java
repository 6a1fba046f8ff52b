/*
 * Builder for earn_gems_bonus in which every method sets the single type property to one kind of
 * bonus.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class EarnGemsBonusEvent extends BaseEvent {
    public EarnGemsBonusEvent() {
        super("earn_gems_bonus");
    }

    /**
     * Every method writes the same key, so if two are called only the last type is kept.
     */
    public EarnGemsBonusEvent typeDaily() {
        put("type", "daily");
        return this;
    }

    public EarnGemsBonusEvent typeFacebookLike() {
        put("type", "facebook like");
        return this;
    }

    public EarnGemsBonusEvent typeTwitterFollow() {
        put("type", "twitter follow");
        return this;
    }

    /**
     * This method and the invite methods return BaseEvent, so each must end a chain; only the
     * first three methods return this class and allow further calls.
     */
    public BaseEvent rateApp() {
        put("type", "rate app");
        return this;
    }

    public BaseEvent inviteContacts() {
        put("type", "invite contacts");
        return this;
    }

    public BaseEvent inviteTelegram() {
        put("type", "invite telegram");
        return this;
    }

    public BaseEvent inviteFacebook() {
        put("type", "invite facebook");
        return this;
    }

    public BaseEvent inviteTwitter() {
        put("type", "invite twitter");
        return this;
    }
}
