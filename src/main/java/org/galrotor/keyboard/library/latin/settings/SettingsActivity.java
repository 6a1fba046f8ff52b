/*
 * Builds the settings screen in code, not from XML. Its one checkbox is stored under
 * Settings.PREF_AUTO_CAP in the default shared preferences, where loadSettings reads it when the
 * next input view starts.
 */
package org.galrotor.keyboard.library.latin.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The keyboard's settings screen. Its one option is read by Settings.loadSettings.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        CheckBoxPreference autoCap = new CheckBoxPreference(this);
        autoCap.setKey(Settings.PREF_AUTO_CAP);
        autoCap.setTitle("Auto-capitalization");
        autoCap.setSummary("Capitalize the first word of each sentence");
        // The default must match the fallback in Settings.loadSettings, or the screen and the
        // keyboard would disagree until the box is first touched.
        autoCap.setDefaultValue(true);
        screen.addPreference(autoCap);
        setPreferenceScreen(screen);
    }
}
