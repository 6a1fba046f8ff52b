/*
 * Analytics event for a share action, tagged through chained setters with a "platform" (contacts,
 * messenger, facebook, twitter or shop) and an "origin" (notification, wallet or navigation).
 */
package org.mimerel.getgems.analytics.mixpanel.events;

public class ShareEvent extends BaseEvent {

    public ShareEvent() {
        super("share");
    }

    /**
     * All platform setters write the one "platform" key, and all origin setters the one "origin"
     * key; they differ only in the stored value.
     */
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

    public ShareEvent originNotification() {
        put("origin", "notification");
        return this;
    }

    public ShareEvent platformTwitter() {
        put("platform", "twitter");
        return this;
    }

    public ShareEvent originWallet() {
        put("origin", "wallet");
        return this;
    }

    public ShareEvent originNavigation() {
        put("origin", "navigation");
        return this;
    }

    public ShareEvent platformShop() {
        put("platform", "shop");
        return this;
    }

}
