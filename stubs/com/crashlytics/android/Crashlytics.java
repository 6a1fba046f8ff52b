// Stand-in for Crashlytics (com.crashlytics.android): keeps the user identity in memory; reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String sUserIdentifier;
    private static String sUserName;
    private final CrashlyticsCore mCore;

    /**
     * Private here, unlike Crashlytics, whose public no-argument constructor also makes one.
     */
    private Crashlytics(CrashlyticsCore core) {
        mCore = core;
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
