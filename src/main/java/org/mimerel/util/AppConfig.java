/*
 * Thin wrapper over Firebase Remote Config. init registers XML defaults, and the getters read
 * values but fall back to fixed constants if Remote Config throws.
 */
package org.mimerel.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.telegram.messenger.R;

public class AppConfig {
    public static final String KEYBOARD_PROMOTION_INTERVAL = "keyboard_promotion_interval";

    public static void init() {

        try {
            FirebaseRemoteConfig.getInstance()
                    .setDefaults(R.xml.firebase_remote_config_defaults);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public static int getInt(String key) {
        // 14 is returned only when the read throws; otherwise the value from Remote Config wins.
        int result = 14;
        try {
            // The cast truncates long values that fall outside the int range.
            result = (int) FirebaseRemoteConfig.getInstance().getLong(key);
        } catch (Exception ex) {

        }
        return result;

    }

    public static boolean getBoolean(String key) {
        // Same pattern: true is returned only when the read throws.
        boolean result = true;
        try {
            result = FirebaseRemoteConfig.getInstance().getBoolean(key);
        } catch (Exception ex) {

        }
        return result;
    }
}
