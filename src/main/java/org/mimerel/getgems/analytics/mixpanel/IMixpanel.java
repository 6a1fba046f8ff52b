/*
 * Contract for an analytics backend with tracking, flushing, aliasing and identity calls. It is
 * implemented by a logging debug backend and a Mixpanel-backed release backend.
 */
package org.mimerel.getgems.analytics.mixpanel;

import org.mimerel.getgems.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.objectAdapters.UserObject;

public interface IMixpanel {

    void track(BaseEvent event, UserObject userObject);

    void flush();

    // Assign user id for existing UI session
    void alias(String userId);

    void setIdentity(String gemsUserId);
}
