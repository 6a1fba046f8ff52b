/*
 * Event register-error with stage and reason strings; each setter overwrites its key and returns
 * this.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public class RegisterError extends BaseEvent {
    public RegisterError() {
        super("register-error");
    }

    public RegisterError stage(String stage) {
        put("stage", stage);
        return this;
    }

    public RegisterError reason(String reason) {
        put("reason", reason);
        return this;
    }


}
