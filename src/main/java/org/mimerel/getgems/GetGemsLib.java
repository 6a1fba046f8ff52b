/*
 * Process-wide entry point that sets up the Facebook SDK, the Logger library and analytics, and
 * lazily hands out one shared EventBus. getInstance creates the single instance on its first call.
 * init must run before any static AnalyticsEventTrackerHelper call, because init is what builds
 * that helper's tracker. The event bus is created on first request and does not depend on init.
 */
package org.mimerel.getgems;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import org.mimerel.getgems.analytics.AnalyticsEventTrackerHelper;

public class GetGemsLib {
    private static GetGemsLib sInstance = null;

    private EventBus mEventBus;
    private AnalyticsEventTrackerHelper mAnalyticsEventTrackerHelper;

    public static GetGemsLib getInstance() {
        if (sInstance == null) {
            sInstance = new GetGemsLib();
        }
        return sInstance;
    }

    private GetGemsLib() {
    }

    public void init(Context context, boolean debug) {
        FacebookSdk.sdkInitialize(context);

        // Tags every log line with GEMZ, shows two stack frames and no thread info, and logs
        // nothing when debug is false.
        Logger.init("GEMZ")
                .setMethodCount(2)
                .hideThreadInfo()
                .setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE);

        mAnalyticsEventTrackerHelper = new AnalyticsEventTrackerHelper(context, debug);
    }

    /**
     * Sets the hook on the project's own Logger, which is a separate class from the Logger library
     * configured in init.
     */
    public void setLoggingCallback(org.mimerel.getgems.util.Logger.LoggingCallback callback) {
        org.mimerel.getgems.util.Logger.setCallback(callback);
    }

    public EventBus getEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.builder().build();
        }

        return mEventBus;
    }
}
