/*
 * A lazily created singleton that turns Telegram users marked with a fixed access hash into real
 * users found by username, and that pushes the current user's name and username changes out.
 * createUnsolicitedGemsUser and createGemBotUser build the marked users. isUnsolicitedGemsUser
 * recognises them, and getUserFromUnsolicitedGemsUser runs a contacts search on them that ends in
 * one of two callbacks. saveName and saveUsername update local config and caches first and only
 * then send the RPC, so the interface shows the new value before the server answers.
 */
package org.mimerel.interactors;

import java.util.ArrayList;

import org.mimerel.util.LoggerImpl;
import org.telegram.android.MessagesController;
import org.telegram.android.MessagesStorage;
import org.telegram.android.NotificationCenter;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.RPCRequest;
import org.telegram.messenger.TLObject;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;

public class GemsTelegramUsernameInteractor {

    private final static String TAG = GemsTelegramUsernameInteractor.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile GemsTelegramUsernameInteractor Instance = null;

    private final static String TELEGRAM_USERNAME_ATTEMPTS_KEY = "telegram-username-attempts";
    private final static String TELEGRAM_USERNAME_ATTEMPTS_TIMESTAMP_KEY = "telegram-username-attempts-timestamp";

    /**
     * Marker value: any TL_userForeign_old2 whose access_hash equals this is treated as a
     * placeholder by isUnsolicitedGemsUser.
     */
    private final long UNSOLICITED_GEMS_USER_ACCESS_HASH = -999;

    private final int MAX_ATTEMPTS = 5;
    private int attemptsLeft = 0;

    private GemsTelegramUsernameInteractor() {

    }

    /**
     * Reads the volatile field once into a local and locks only when it is null, then checks again
     * inside the lock, so two threads racing here still create just one instance.
     */
    public static GemsTelegramUsernameInteractor getInstance() {
        GemsTelegramUsernameInteractor localInstance = Instance;
        if (localInstance == null) {
            synchronized (GemsTelegramUsernameInteractor.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new GemsTelegramUsernameInteractor();
                }
            }
        }
        return localInstance;
    }

    /**
     * A null callback ends the call silently, without calling errorCallback. An invalid user or a
     * missing username is reported through errorCallback, when given, and sends no request.
     * Otherwise the callback gets the first found user whose username matches, or null when none
     * does, and server errors go to errorCallback as error.text.
     */
    public void getUserFromUnsolicitedGemsUser(TLRPC.User user, UserCallback callback, ErrorCallback errorCallback) {
        if (callback == null) {
            return;
        }

        if (user == null || !isUnsolicitedGemsUser(user)) {
            if (errorCallback != null) {
                errorCallback.onError("Invalid user");
            }

            return;
        }

        // The cast cannot fail here, because isUnsolicitedGemsUser already required a
        // TL_userForeign_old2.
        final TLRPC.TL_userForeign_old2 unsolicitedGemsUser = (TLRPC.TL_userForeign_old2) user;

        if (unsolicitedGemsUser.username == null) {
            if (errorCallback != null) {
                errorCallback.onError("User's username not found");
            }

            return;
        }

        LoggerImpl.info(TAG, "Searching for %s", unsolicitedGemsUser.username);

        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        req.q = unsolicitedGemsUser.username;
        // Only ten results are asked for, so an exact match ranked beyond the tenth is not seen
        // and the callback receives null.
        req.limit = 10;

        ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.TL_error error) {
                if (error == null) {
                    TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
                    TLRPC.User user = null;

                    if (res.users != null) {
                        for (int a = 0; a < res.users.size(); a++) {
                            TLRPC.User resUser = res.users.get(a);

                            // String.equals is case-sensitive, so a stored "Alice" does not match
                            // a result "alice".
                            if (unsolicitedGemsUser.username.equals(resUser.username)) {
                                user = res.users.get(a);
                                break;
                            }
                        }
                    }

                    callback.onResult(user);
                } else {
                    if (errorCallback != null) {
                        errorCallback.onError(error.text);
                    }
                }
            }
        }, true, RPCRequest.RPCRequestClassGeneric | RPCRequest.RPCRequestClassFailOnServerErrors);
    }

    /**
     * The Gems name becomes the display first name and the Telegram username is kept for the later
     * search. Phone and status are null, the last name is empty, the photo is the empty photo, and
     * the access hash is set to the marker.
     */
    public TLRPC.TL_userForeign_old2 createUnsolicitedGemsUser(String gemsUsername, int telegramUserId, String telegramUsername) {
        TLRPC.TL_userForeign_old2 user = new TLRPC.TL_userForeign_old2();
        user.phone = null;
        user.id = telegramUserId;
        user.first_name = gemsUsername;
        user.last_name = "";
        user.status = null;
        user.username = telegramUsername;
        user.access_hash = UNSOLICITED_GEMS_USER_ACCESS_HASH;
        user.photo = new TLRPC.TL_userProfilePhotoEmpty();

        return user;
    }

    public TLRPC.TL_userForeign_old2 createGemBotUser(String botTelegramUsername){
        // The bot placeholder always gets id -1 and the fixed display name "GetGems".
        return getInstance().createUnsolicitedGemsUser("GetGems", -1, botTelegramUsername);
    }

    public boolean isUnsolicitedGemsUser(TLRPC.User user) {
        // unsolicited users are marked by a placeholder access hash
        return user != null && user instanceof TLRPC.TL_userForeign_old2 &&
                user.access_hash == UNSOLICITED_GEMS_USER_ACCESS_HASH;
    }

    public interface UserCallback {
        public void onResult(TLRPC.User user);
    }

    public interface ErrorCallback {
        public void onError(String errorMessage);
    }

    /**
     * Nothing is sent unless force is true and a value differs. The check also compares the
     * username with name, so if the username is not equal to name, the update still runs even when
     * the first and last names already match. The current user and the cached MessagesController
     * user are changed, the config is saved and both notifications are posted before the request
     * goes out.
     */
    public void saveName(String name, boolean force) {
        LoggerImpl.info(TAG, "Saving Name " + name);
        TLRPC.User currentUser = UserConfig.getCurrentUser();

        if (currentUser != null && name != null) {
            String newFirst = name;
            // The last name is always cleared and the whole name goes into the first name, so "Ann
            // Lee" is stored as first "Ann Lee" and last "".
            String newLast = "";

            if (force && (currentUser.username == null || !currentUser.username.equals(name)
                    || currentUser.first_name == null || !currentUser.first_name.equals(newFirst)
                    || (currentUser.last_name == null || !currentUser.last_name.equals(newLast)))) {
                TLRPC.TL_account_updateProfile req = new TLRPC.TL_account_updateProfile();

                req.first_name = newFirst;
                currentUser.first_name = newFirst;

                req.last_name = newLast;
                currentUser.last_name = newLast;

                TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
                if (user != null) {
                    user.first_name = req.first_name;
                    user.last_name = req.last_name;
                }
                UserConfig.saveConfig(true);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 1);
                // Response and error are ignored, so the local change stays even if the server
                // rejects it.
                ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
                    @Override
                    public void run(TLObject response, TLRPC.TL_error error) {

                    }
                });
            }
        }
    }

    /**
     * UserConfig.getCurrentUser() must not be null here, because it is dereferenced without a
     * check. The username is written and saved locally before the request. Only on success is the
     * returned user put into the memory cache and storage and the config saved again.
     */
    public void saveUsername(final String username) {
        LoggerImpl.info(TAG, "Saving username " + username);
        final TLRPC.User currentUser = UserConfig.getCurrentUser();
        currentUser.username = username;
        UserConfig.saveConfig(false);
        TLRPC.TL_account_updateUsername req = new TLRPC.TL_account_updateUsername();
        req.username = username;
        ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error == null) {
                    TLRPC.User user = (TLRPC.User) response;
                    ArrayList<TLRPC.User> users = new ArrayList<>();
                    users.add(user);
                    MessagesController.getInstance().putUsers(users, false);
                    MessagesStorage.getInstance().putUsersAndChats(users, null, false, true);
                    UserConfig.saveConfig(true);
                }
            }
        }, true, RPCRequest.RPCRequestClassGeneric | RPCRequest.RPCRequestClassFailOnServerErrors);
    }
}
