// Stand-in for the host messenger app: the signed-in account. The messenger's state is kept in
// memory only; the config file holds just the add-on's part (GemsUserConfig).
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.mimerel.messenger.GemsUserConfig;
import org.telegram.tgnet.TLRPC;

public class UserConfig {

    private static volatile int sClientUserId;

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE);
    }

    public static void loadConfig() {
        GemsUserConfig.loadConfig(preferences());
    }

    public static void saveConfig(boolean withFile) {
        SharedPreferences.Editor editor = preferences().edit();
        GemsUserConfig.saveConfig(editor);
        editor.commit();
    }

    /** Clears the add-on's part of the config, as a log out does; its setCurrentUser(0) then saves it. */
    public static void clearConfig() {
        GemsUserConfig.clearConfig();
    }

    public static int getClientUserId() {
        return sClientUserId;
    }

    public static TLRPC.User getCurrentUser() {
        return MessagesController.getInstance().getUser(sClientUserId);
    }

    public static boolean isClientActivated() {
        return getCurrentUser() != null;
    }

    /**
     * Signs the phone number into the in-memory messenger: the account of that number (made on
     * first sign-in, its id derived from the number) becomes the current user. Call on the main
     * thread.
     */
    public static TLRPC.User signIn(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        int id = 100000000 + (int) (Long.parseLong(digits) % 800000000L);
        MessagesController controller = MessagesController.getInstance();
        TLRPC.User user = controller.getUser(id);
        if (user == null) {
            user = new TLRPC.TL_user();
            user.id = id;
            user.phone = digits;
            user.first_name = "";
            user.last_name = "";
            user.access_hash = Utilities.random.nextLong();
            controller.putUser(user, false);
        }
        setCurrentUser(id);
        return user;
    }

    static void setCurrentUser(int id) {
        sClientUserId = id;
        saveConfig(true);
        MessagesController.getInstance().rebuildDialogs();
        ContactsController.getInstance().reloadContacts();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
    }
}
