/*
 * Keeps the user's registration flag and push token as static state and fans save, load and clear
 * out to three preference singletons. The caller supplies the SharedPreferences and the editor.
 * loadConfig reads the two fields, loads every preference, then runs the user-config migration.
 * Registration is reported only when the flag and a separate shared-preference marker are both
 * set.
 */
package org.mimerel.messenger;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.IPreference;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Logger;
import org.mimerel.util.MigrationController;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;

public class GemsUserConfig {

    public static final int RE_LOGIN_VERSION = 430;
    private static final String TAG = GemsUserConfig.class.getSimpleName();

    /**
     * save, load and clear each walk this list in this order: secured, bitcoin, general.
     */
    private static List<IPreference> sPreferenceList = Arrays.asList(
            SecuredPreference.getInstance(),
            BitcoinPreference.getInstance(),
            GeneralPreferences.getInstance()
    );

    private static boolean sRegistered = false;
    public static String sPushToken;

    public static void saveConfig(SharedPreferences.Editor editor) {
        Logger.debug(TAG,"Saving config");

        // Values only go into the caller's editor; committing or applying it is up to the caller.
        editor.putBoolean("gemsRegistered", sRegistered);
        editor.putString("push-token", sPushToken);

        save();
    }

    public static void loadConfig(SharedPreferences preferences) {
        Logger.debug(TAG, "Loading config");

        sRegistered = preferences.getBoolean("gemsRegistered", false);
        sPushToken = preferences.getString("push-token", "");

        // Migration runs after load so it works on the freshly loaded preference state.
        load();
        MigrationController.getInstance().migrateUserConfig(ApplicationLoader.applicationContext);
    }

    private static void save() {
        for(IPreference preference: sPreferenceList) {
            preference.save(ApplicationLoader.applicationContext);
        }
    }

    private static void load() {
        for(IPreference preference: sPreferenceList) {
            preference.load(ApplicationLoader.applicationContext);
        }
    }

    private static void clear() {
        for(IPreference preference: sPreferenceList) {
            preference.clear(ApplicationLoader.applicationContext);
        }
    }

    public static void clearConfig() {
        // Only the in-memory flag and the listed preferences are reset; the "reset_430" marker
        // written by setRegistered is left as is.
        sRegistered = false;

        clear();
    }

    public static boolean isRegistered() {
        // Both parts must hold, so a stored true flag still reads as unregistered until
        // setRegistered has written the marker.
        return sRegistered
                && SharedPrefUtil.readBoolean(ApplicationLoader.applicationContext, "gem-shared", "reset_430", false);
    }

    public static void setRegistered(boolean status) {
        sRegistered = status;
        // The marker is written true even when status is false.
        SharedPrefUtil.saveBoolean(ApplicationLoader.applicationContext, "gem-shared", "reset_430", true);
    }

    public static boolean isClientActivated() {
        return isRegistered() && UserConfig.isClientActivated();
    }
}
