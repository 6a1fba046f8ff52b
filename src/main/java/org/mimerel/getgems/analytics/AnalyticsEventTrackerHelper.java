/*
 * Picks a Mixpanel backend at construction, either a logging-only one for debug or the real client
 * for release. Static shortcuts forward track, flush, alias and identity calls to that backend.
 */
package org.mimerel.getgems.analytics;

import android.content.Context;

import org.mimerel.getgems.analytics.mixpanel.DebugMixPanel;
import org.mimerel.getgems.analytics.mixpanel.IMixpanel;
import org.mimerel.getgems.analytics.mixpanel.ReleaseMixPanel;
import org.mimerel.getgems.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.objectAdapters.UserObject;

public class AnalyticsEventTrackerHelper {
    /**
     * Static, so it is shared by all instances and each construction replaces it. The static
     * methods throw NullPointerException if no instance has been built yet.
     */
    private static IMixpanel mixpanel;

    public AnalyticsEventTrackerHelper(Context context, boolean isDebug) {
        if (isDebug) {
            mixpanel = new DebugMixPanel();
        } else {
            mixpanel = new ReleaseMixPanel(context);
        }
    }

    public IMixpanel getMixpanel() {
        return mixpanel;
    }

    /**
     * Track some action using mix panel
     *
     * @param event  the event to track
     * @param object extra context information about the user
     */
    public static void track(BaseEvent event, UserObject object) {
        // Whether anything is actually sent depends on the event's canTrack and on which backend
        // was chosen.
        mixpanel.track(event, object);
    }

    public static void flush() {
        mixpanel.flush();
    }

    public static void alias(String userId) {
        mixpanel.alias(userId);
    }

    public static void identity(String username) {
        mixpanel.setIdentity(username);
    }
}
