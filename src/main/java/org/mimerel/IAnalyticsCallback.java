/*
 * Receives each analytics event to track, one BaseEvent per track call.
 */
package org.mimerel;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public interface IAnalyticsCallback {
    void track(BaseEvent analyticsEvent);
}
