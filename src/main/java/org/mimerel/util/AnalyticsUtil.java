/*
 * A static front for the analytics helper. track attaches the current app user from
 * GemsAdapterUtil.getAppUser to each event, and that user is null when it is not loaded. flush,
 * alias and identity pass straight through.
 */
package org.mimerel.util;

import org.mimerel.getgems.analytics.AnalyticsEventTrackerHelper;
import org.mimerel.getgems.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.objectAdapters.UserObject;

public class AnalyticsUtil {
    public static void track(BaseEvent event) {
        UserObject user = GemsAdapterUtil.getAppUser();
        AnalyticsEventTrackerHelper.track(event, user);
    }

    public static void flush() {
        AnalyticsEventTrackerHelper.flush();
    }

    public static void alias(String alias) {
        AnalyticsEventTrackerHelper.alias(alias);
    }

    public static void identity(String id) {
        AnalyticsEventTrackerHelper.identity(id);
    }
}
