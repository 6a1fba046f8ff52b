/*
 * Holds one shared instance whose current Values, an immutable pair of locale and
 * auto-capitalization flag, is replaced as a whole by each loadSettings. Readers get the snapshot
 * taken at the last load.
 */
package org.galrotor.keyboard.library.latin.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The keyboard's settings, read again by loadSettings each time a field starts; getCurrent is
 * null until the first load.
 */
public class Settings {

    public static final String PREF_AUTO_CAP = "auto_cap";

    private static final Settings sInstance = new Settings();
    /**
     * Null until loadSettings first runs. InputLogic treats null as auto-capitalization off.
     */
    private Values mCurrent;

    public static Settings getInstance() {
        return sInstance;
    }

    public Values getCurrent() {
        return mCurrent;
    }

    public void loadSettings(Context context) {
        // The fallback true matches the checkbox default in SettingsActivity, so an unset
        // preference reads as on.
        mCurrent = new Values(context.getResources().getConfiguration().locale,
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_AUTO_CAP, true));
    }

    public static class Values {
        public final Locale mLocale;
        public final boolean mAutoCap;

        Values(Locale locale, boolean autoCap) {
            mLocale = locale;
            mAutoCap = autoCap;
        }
    }
}
