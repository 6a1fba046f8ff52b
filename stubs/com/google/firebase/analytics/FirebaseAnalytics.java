// Stand-in for Firebase Analytics (com.google.firebase.analytics): keeps the user id, user properties
// and the last logged event in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private final Map<String, String> mUserProperties = new HashMap<>();
    private String mUserId;
    private String mLastEventName;
    private Bundle mLastEventParams;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while Firebase needs a non-null context to find the app's
     * setup.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized void setUserProperty(String name, String value) {
        mUserProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        mLastEventName = name;
        mLastEventParams = params;
    }
}
