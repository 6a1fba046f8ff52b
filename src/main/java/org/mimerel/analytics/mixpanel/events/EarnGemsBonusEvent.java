/*
 * Builds the earn_gems_bonus event. Its single type property is set by whichever setter is called
 * last, since every setter writes the same key.
 */
package org.mimerel.analytics.mixpanel.events;

public class EarnGemsBonusEvent extends BaseEvent {

    public EarnGemsBonusEvent() {
        super("earn_gems_bonus");
    }

    public EarnGemsBonusEvent typeDaily() {
        put("type", "daily");
        return this;
    }

    public EarnGemsBonusEvent typeAirdrop() {
        put("type", "airdrop");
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
     * From here down the setters return BaseEvent, so a chain after them can use only BaseEvent
     * methods such as put.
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

    /**
     * Casts the stored value to String and returns null when no type setter has been called.
     */
    public String getType() {
        return (String) mProperties.get("type");
    }
}
