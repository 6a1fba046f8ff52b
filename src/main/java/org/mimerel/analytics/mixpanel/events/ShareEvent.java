/*
 * Builds the share event with a platform and an origin property. Each public origin method passes
 * a fixed screen label to the private origin helper, which does the put and returns this.
 */
package org.mimerel.analytics.mixpanel.events;

public class ShareEvent extends BaseEvent {

    public ShareEvent() {
        super("share");
    }

    public ShareEvent platformContacts() {
        put("platform", "contacts");
        return this;
    }

    public ShareEvent platformMessenger() {
        put("platform", "messenger");
        return this;
    }

    public ShareEvent platformFacebook() {
        put("platform", "facebook");
        return this;
    }

    public ShareEvent platformTelegram() {
        put("platform", "telegram");
        return this;
    }

    public ShareEvent originNavigation() {
        return origin("navigation");
    }

    public ShareEvent originNotification() {
        return origin("notification_screen");
    }

    public ShareEvent originContacts() {
        return origin("contacts_screen");
    }

    public ShareEvent originShop() {
        return origin("earn_screen");
    }

    /**
     * Returns BaseEvent rather than ShareEvent, so further chained calls see only BaseEvent
     * methods.
     */
    public BaseEvent originChat() {
        return origin("chat_screen");
    }

    public ShareEvent originMoreAirdrop() {
        return origin("more_airdrop_screen");
    }

    /**
     * Returns null when no origin method has run.
     */
    public String getOrigin() {
        return (String) mProperties.get("origin");
    }


    private ShareEvent origin(String origin) {
        put("origin", origin);
        return this;
    }
}
