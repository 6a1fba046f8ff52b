/*
 * Event view_register_enter_username_passphrase, sent with no properties.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterViewUsernamePassphraseEvent extends BaseEvent {

    public RegisterViewUsernamePassphraseEvent() {
        super("view_register_enter_username_passphrase");
    }
}
