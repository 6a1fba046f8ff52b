/*
 * Builder for chat_send_money with amount, currency, chat type and source properties, set through
 * chaining setters.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.data.entities.Currency;
import org.mimerel.analytics.mixpanel.events.BaseEvent;

import java.util.Locale;

public class ChatSendMoneyEvent extends BaseEvent {
    public ChatSendMoneyEvent() {
        super("chat_send_money");
    }

    public ChatSendMoneyEvent value(double v) {
        put("value", v);
        return this;
    }

    public ChatSendMoneyEvent currency(Currency currency) {
        // Locale.ROOT keeps upper-casing independent of the device language; a Turkish locale, for
        // example, would otherwise turn i into a dotted capital I.
        put("currency", currency.getName().toUpperCase(Locale.ROOT));
        return this;
    }

    public ChatSendMoneyEvent chatType(String type) {
        put("chat_type", type);
        return this;
    }

    public ChatSendMoneyEvent source(String s) {
        put("source", s);
        return this;
    }
}
