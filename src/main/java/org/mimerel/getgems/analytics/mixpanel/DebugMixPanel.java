/*
 * Implements the analytics interface by writing log lines only, so debug builds send nothing to
 * Mixpanel. setIdentity does nothing.
 */
package org.mimerel.getgems.analytics.mixpanel;

import org.mimerel.getgems.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.getgems.util.Logger;

public class DebugMixPanel implements IMixpanel {
    private static final String TAG = DebugMixPanel.class.getSimpleName();

    public static DebugMixPanel newInstance() {
        return new DebugMixPanel();
    }

    @Override
    public void track(BaseEvent event, UserObject userObject) {
        // Runs the same canTrack check as the release backend, so the log shows which events would
        // be dropped.
        if (event.canTrack()) {
            // userObject is concatenated through its toString, and a null user prints as null.
            Logger.info(TAG, "TRACKING " + event.toString() + " User: " + userObject);
        } else {
            Logger.info(TAG, "NOT TRACKING " + event.toString());
        }
    }

    @Override
    public void flush() {
        Logger.info(TAG, "MIX PANEL FLUSHED");
    }

    @Override
    public void alias(String userId) {
        Logger.info(TAG, "alias user " + userId);
    }

    @Override
    public void setIdentity(String gemsUserId) {
        // NO OP
    }
}
