/*
 * Sends analytics to Mixpanel through one MixpanelAPI client obtained for the given context and
 * token. An event is pushed only if its canTrack allows it, and identity goes through
 * BaseEvent.identify using a user built from the id alone.
 */
package org.mimerel.getgems.analytics.mixpanel;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.mimerel.getgems.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.getgems.util.Logger;

public class ReleaseMixPanel implements IMixpanel {
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private final MixpanelAPI mixpanel;
    private static final String TAG = ReleaseMixPanel.class.getSimpleName();

    public ReleaseMixPanel(Context context) {
        // MixpanelAPI.getInstance returns the library's client for this context and token.
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    @Override
    public void track(BaseEvent event, UserObject userData) {
        if (event.canTrack()) {
            Logger.debug(TAG, "TRACKING " + event.toString());
            // BaseEvent.track first identifies the user when a non-empty gems user id is present,
            // then sends the event properties.
            event.track(mixpanel, userData);
        } else {
            Logger.debug(TAG, "Can't TRACKING " + event.toString());
        }
    }

    @Override
    public void flush() {
        mixpanel.flush();
    }

    @Override
    public void alias(String userId) {
        String mixpanelId = mixpanel.getDistinctId();
        Logger.debug(TAG, "alias user from " + mixpanelId + " to " + userId);
        // Links userId to the current distinct id; passing null as the original lets the library
        // use its current distinct id, the same one logged above.
        mixpanel.alias(userId, null);
    }

    @Override
    public void setIdentity(String userId) {
        // Wraps the id in a UserObject so that the shared identify routine can push the profile.
        UserObject user = new UserObject(userId);
        BaseEvent.identify(mixpanel, user);
    }
}
