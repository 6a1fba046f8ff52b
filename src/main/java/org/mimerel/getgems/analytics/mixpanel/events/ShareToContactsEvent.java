/*
 * Analytics event for inviting contacts: chained setters record the invite count, the contact type
 * and the origin, and getOrigin reads the origin back from the inherited mProperties map.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class ShareToContactsEvent extends BaseEvent {

    public ShareToContactsEvent() {
        super("share_to_contacts");
    }

    public ShareToContactsEvent numOfContacts(int numOfContacts) {
        // The count is stored under "num_of_invites", not under a key matching the method name.
        put("num_of_invites", numOfContacts);
        return this;
    }

    public ShareToContactsEvent contactTypePhone() {
        put("contact_type", "phone");
        return this;
    }

    public ShareToContactsEvent contactTypeTelegram() {
        put("contact_type", "telegram");
        return this;
    }

    public ShareToContactsEvent originShop() {
        put("origin", "shop");
        return this;
    }

    public ShareToContactsEvent originContacts() {
        put("origin", "contacts");
        return this;
    }

    public String getOrigin() {
        // The cast throws ClassCastException if something other than a String is stored under
        // "origin".
        return (String) this.mProperties.get("origin");
    }

    public ShareToContactsEvent origin(String origin) {
        put("origin", origin);
        return this;
    }
}
