/*
 * Converts Telegram client users into the app's UserObject, finds users and channels by username
 * through the Telegram contacts search, and saves the current account's name and username. The
 * search path builds a placeholder user that carries the username, checks it by its marker hash,
 * sends the request, and emits the exactly matching user or chat to the subscriber. The current
 * account is cached in a static UserObject that every call to getAppUser refreshes. The
 * authentication bot's id and username are stored in shared preferences, and the bot's dialog is
 * later deleted by that stored id.
 */
package org.mimerel.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mimerel.ITelegramBotFinder;
import org.mimerel.ITelegramUserHelper;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.adapters.UserObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class TelegramUserUtil implements ITelegramUserHelper, ITelegramBotFinder {

    private static final String TAG = TelegramUserUtil.class.getSimpleName();
    /**
     * Selects which list of the search response is read: users for USER_TYPE, chats for
     * CHANNEL_TYPE.
     */
    private static final int USER_TYPE = 0;
    private static final int CHANNEL_TYPE = 1;
    /**
     * Marker hash on placeholder users; isUnsolicitedGemsUser requires both this value and the
     * TL_userForeign_old2 class before a search runs.
     */
    private static final long UNSOLICITED_GEMS_USER_ACCESS_HASH = -999L;

    private final Context mContext;
    /**
     * Static, so one cached app user is shared by every instance and by the static helpers.
     */
    private static UserObject sAppUser;

    public TelegramUserUtil(Context context) {
        mContext = context;
    }

    @Override
    public UserObject getCurrentUser() {
        return getAppUser();
    }

    public static UserObject convert(TLRPC.User user) {
        if (user == null) {
            return null;
        } else {
            // All listed fields are copied into the UserObject, and the bot flag is set on it
            // separately; a null user maps to null rather than throwing.
            UserObject userObject = new UserObject(user.id,
                    user.username,
                    user.first_name,
                    user.last_name,
                    user.phone,
                    user.access_hash);
            userObject.setIsBot(user.bot);
            return userObject;
        }
    }

    /**
     * Each element goes through the single-user convert, so a null element becomes a null entry
     * and the output keeps the input's order and size.
     */
    public static List<UserObject> convert(List<TLRPC.User> users) {
        List<UserObject> userObjectList = new ArrayList<>();

        for (TLRPC.User user  : users) {
            userObjectList.add(convert(user));
        }

        return userObjectList;
    }

    public static UserObject getAppUser() {
        // The user is looked up again on every call, so the cached object follows changes in the
        // controller's copy.
        TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());

        // On the first call the cache is created; later calls update it in place, so callers
        // holding the earlier reference see the new values. If the user isn't loaded yet the cache
        // stays null and the next call tries again.
        if (sAppUser == null) {
            sAppUser = convert(user);
        } else if (user != null) {
            updateFields(sAppUser, user);
        }

        if (sAppUser != null) {
            // The app's own user id comes from secured preferences and is reapplied on every call,
            // not only when the cache is created.
            sAppUser.setGemsUserId(SecuredPreference.getInstance().getUserId());
        }

        return sAppUser;
    }

    private static void updateFields(UserObject sAppUser, TLRPC.User user) {
           sAppUser.setFirstName(user.first_name);
           sAppUser.setLastName(user.last_name);
           sAppUser.setTelegramId(user.id);
           sAppUser.setPhone(user.phone);
           // Here the access hash is passed as its decimal string, while convert hands the
           // constructor the raw long.
           sAppUser.setAccessHash(String.valueOf(user.access_hash));
           sAppUser.setUsername(user.username);
    }

    /**
     * Joins the first and last names with a space, skipping empty parts: "Ann" and "Lee" give "Ann
     * Lee", only "Lee" gives " Lee", and a null user or two empty names give "".
     */
    public static String getFulltname(TLRPC.User user) {
        String fullname = "";
        if (user != null) {
            if (!TextUtils.isEmpty(user.first_name)) {
                fullname = user.first_name;
            }

            if (!TextUtils.isEmpty(user.last_name)) {
                fullname = fullname + " " + user.last_name;
            }
        }
        return fullname;
    }

    public static TLRPC.User getTLUser(UserObject user) {
        // Reads only the in-memory controller cache, so it returns null for a user that isn't
        // loaded.
        return MessagesController.getInstance().getUser(user.getTelegramId());
    }

    public static Observable<TLRPC.User> getUnsolicitedUserObservable(final String username) {
        // The placeholder has id -1 and uses the searched name as both first name and username;
        // the untyped emission is then cast to a user.
        return getUnsolicitedUserObservable(createUnsolicitedGemsUser(username, -1, username), USER_TYPE)
                .map(new Func1<Object, TLRPC.User>() {
                    @Override
                    public TLRPC.User call(Object o) {
                        return (TLRPC.User)o;
                    }
                });
    }

    public static Observable<TLRPC.Chat> getUnsolicitedChannelObservable(final String username) {
        return getUnsolicitedUserObservable(createUnsolicitedGemsUser(username, -1, username), CHANNEL_TYPE)
                .map(new Func1<Object, TLRPC.Chat>() {
                    @Override
                    public TLRPC.Chat call(Object o) {
                        return (TLRPC.Chat)o;
                    }
                });
    }

    /**
     * Each subscription sends a new search request. The result arrives on the network callback, so
     * onNext, onCompleted and onError are called from that callback rather than from the
     * subscribing thread.
     */
    private static Observable<Object> getUnsolicitedUserObservable(final TLRPC.User user, final int type) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                try {
                    // Only a placeholder built by createUnsolicitedGemsUser passes this check; any
                    // other user, including a real one, fails with UNSOLICITED_INVALID_USER.
                    if ((user != null) && isUnsolicitedGemsUser(user)) {

                        final TLRPC.TL_userForeign_old2 unsolicitedGemsUser = (TLRPC.TL_userForeign_old2) user;

                        if (unsolicitedGemsUser.username == null) {
                            throw new RuntimeException("UNSOLICITED_USERNAME_NOT_FOUND");
                        }

                        Logger.info(TAG, "Searching for %s", unsolicitedGemsUser.username);

                        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
                        req.q = unsolicitedGemsUser.username;
                        // At most ten results are requested, so when the exact username isn't
                        // among them the search fails as not found.
                        req.limit = 10;

                        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                            @Override
                            public void run(final TLObject response, final TLRPC.TL_error error) {
                                // Every RuntimeException thrown in the callback is caught below
                                // and passed to onError, because the outer catch no longer applies
                                // once the callback runs later.
                                try {
                                    if (error != null) {
                                        Logger.error(TAG, "getUnsolicitedUserObservable '%s' '%s'", error.code, error.text);
                                        throw new RuntimeException("UNSOLICITED_NOT_FOUND");
                                    }

                                    // A response of another type makes this cast throw
                                    // ClassCastException, which is also a RuntimeException and so
                                    // reaches onError.
                                    TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;

                                    if (type == USER_TYPE) {
                                        if (res.users != null) {
                                            if (res.users.isEmpty()) {
                                                throw new RuntimeException("UNSOLICITED_USER_NOT_FOUND");
                                            } else {
                                                // Only the match whose username equals the searched name is used.
                                                TLRPC.User user = null;
                                                for (TLRPC.User found : res.users) {
                                                    // The comparison ignores case, so searching
                                                    // "SomeBot" matches a result named "somebot"; the
                                                    // first such match in the response order wins.
                                                    if (found != null && found.username != null && found.username.equalsIgnoreCase(unsolicitedGemsUser.username)) {
                                                        user = found;
                                                        break;
                                                    }
                                                }
                                                if (user == null) {
                                                    throw new RuntimeException("UNSOLICITED_USER_NOT_FOUND");
                                                }
                                                ArrayList<TLRPC.User> users = new ArrayList<>();
                                                users.add(user);
                                                // The found user is put into the in-memory
                                                // controller and into storage, so later lookups by
                                                // id, such as getTLUser or getUserObservable, can
                                                // find it.
                                                MessagesController.getInstance().putUsers(users, false);
                                                MessagesStorage.getInstance().putUsersAndChats(users, null, false, true);
                                                Logger.info(TAG, "Unsolicited USER details: ID '%s'  Username '%s'", user.id, user.username);
                                                subscriber.onNext(user);
                                                subscriber.onCompleted();
                                            }
                                        }
                                    } else if (type == CHANNEL_TYPE){
                                        if (res.chats.isEmpty()) {
                                            throw new RuntimeException("UNSOLICITED_CHAT_NOT_FOUND");
                                        } else {
                                            // Only the match whose username equals the searched name is used.
                                            TLRPC.Chat chat = null;
                                            for (TLRPC.Chat found : res.chats) {
                                                if (found != null && found.username != null && found.username.equalsIgnoreCase(unsolicitedGemsUser.username)) {
                                                    chat = found;
                                                    break;
                                                }
                                            }
                                            if (chat == null) {
                                                throw new RuntimeException("UNSOLICITED_CHAT_NOT_FOUND");
                                            }
                                            // Unlike the user path, the chat is only put into the
                                            // in-memory controller and not into storage.
                                            MessagesController.getInstance().putChat(chat, false);

                                            // Both branches emit the chat; the check only changes
                                            // the log line between channel and ordinary chat.
                                            if (ChatObject.isChannel(chat)) {
                                                Logger.info(TAG, "Unsolicited CHANNEL details: ID '%s'  Username '%s'", chat.id, chat.username);
                                            } else {
                                                Logger.info(TAG, "Unsolicited CHAT details: ID '%s'  Username '%s'", chat.id, chat.username);
                                            }

                                            subscriber.onNext(chat);
                                            subscriber.onCompleted();
                                        }
                                    }
                                } catch (RuntimeException e) {
                                    subscriber.onError(e);
                                }
                            }
                        }, 2);
                    } else {
                        throw new RuntimeException("UNSOLICITED_INVALID_USER");
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * The legacy TL_userForeign_old2 class together with the marker access hash is what
     * isUnsolicitedGemsUser tests for; the empty profile photo gives the placeholder a non-null
     * photo.
     */
    private static TLRPC.TL_userForeign_old2 createUnsolicitedGemsUser(String gemsUsername, int telegramUserId, String telegramUsername) {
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

    public static boolean isUnsolicitedGemsUser(TLRPC.User user) {
        return (user != null) && (user instanceof TLRPC.TL_userForeign_old2) && (user.access_hash == UNSOLICITED_GEMS_USER_ACCESS_HASH);
    }

    public static void saveName(String name, boolean force) {
        Logger.info(TAG, "Saving Name "+name);

        TLRPC.User currentUser = UserConfig.getCurrentUser();
        if (currentUser != null) {
            if (name != null) {
                String newFirst = name;
                String newLast = "";
                // The update runs only when force is true and at least one of these holds: the
                // username is null or differs from name, the first name is null or differs from
                // name, or the last name is null or not empty. Without force nothing is saved.
                if (force && (currentUser.username == null || !currentUser.username.equals(name) || currentUser.first_name == null || !currentUser.first_name.equals(newFirst) || currentUser.last_name == null || !currentUser.last_name.equals(newLast))) {
                    final TLRPC.TL_account_updateProfile req = new TLRPC.TL_account_updateProfile();
                    req.first_name = newFirst;
                    // The request and the local current user get the same names, so the local copy
                    // changes before the server has answered.
                    currentUser.first_name = newFirst;
                    req.last_name = newLast;
                    currentUser.last_name = newLast;
                    // The controller's copy of the account is updated too, so code reading from
                    // the controller sees the new name at once.
                    final TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
                    if (user != null) {
                        user.first_name = req.first_name;
                        user.last_name = req.last_name;
                    }
                    UserConfig.saveConfig(true);
                    // Notifications and the request are posted to the UI thread; the empty
                    // delegate means the server's answer is never read.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 1);
                            ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                                @Override
                                public void run(TLObject response, TLRPC.TL_error error) {

                                }
                            });
                        }
                    });
                }
            }
        }
    }

    public static void saveUsername(final String username) {

        Logger.info(TAG, "Saving username " + username);

        final TLRPC.User currentUser = UserConfig.getCurrentUser();
        // The old username is kept so the local value can be put back if the server refuses the
        // change.
        final String oldUsername = currentUser.username;
        currentUser.username = username;
        // The new username is saved locally before the request is sent, so it shows right away.
        UserConfig.saveConfig(false);
        TLRPC.TL_account_updateUsername req = new TLRPC.TL_account_updateUsername();
        req.username = username;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // On success the user returned by the server is stored in memory and in storage,
                // and the config is saved again.
                if (error == null) {
                    TLRPC.User user = (TLRPC.User) response;
                    ArrayList<TLRPC.User> users = new ArrayList<>();
                    users.add(user);
                    MessagesController.getInstance().putUsers(users, false);
                    MessagesStorage.getInstance().putUsersAndChats(users, null, false, true);
                    UserConfig.saveConfig(true);
                } else if (TextUtils.equals(currentUser.username, username)) {
                    // The server kept the previous username, so the local copy goes back to it.
                    currentUser.username = oldUsername;
                    UserConfig.saveConfig(false);
                }
            }
        }, 3);
    }

    public static Observable<UserObject> getUserObservable(final int telegramUserId) {

        Observable<TLRPC.User> userObservable = Observable.create(new Observable.OnSubscribe<TLRPC.User>() {
            @Override
            public void call(final Subscriber<? super TLRPC.User> subscriber) {
                // When the controller has the user it is emitted at once on the subscribing
                // thread; otherwise the lookup runs on the storage queue and the result is emitted
                // from that thread.
                TLRPC.User user = MessagesController.getInstance().getUser(telegramUserId);

                if (user != null) {
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                } else {
                    MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            TLRPC.User user = MessagesStorage.getInstance().getUser(telegramUserId);
                            // Storage may also lack the user, in which case null is emitted and
                            // the map below passes it on as a null UserObject.
                            subscriber.onNext(user);
                            subscriber.onCompleted();
                        }
                    });
                }
            }
        });

        return userObservable.map(new Func1<TLRPC.User, UserObject>() {
            @Override
            public UserObject call(TLRPC.User user) {
                return user == null? null : convert(user);
            }
        });
    }

    @Override
    public Observable<List<Integer>> createTelegramUserObservable() {
        // The controller's values view is wrapped as it is and only iterated when a subscriber
        // arrives.
        Collection<TLRPC.User> contacts = MessagesController.getInstance().getUsers().values();
        return Observable.just(contacts)
                .flatMap(new Func1<Collection<TLRPC.User>, Observable<TLRPC.User>>() {
                    @Override
                    public Observable<TLRPC.User> call(Collection<TLRPC.User> integers) {
                        return Observable.from(integers);
                    }
                })
                .filter(new Func1<TLRPC.User, Boolean>() {
                    @Override
                    public Boolean call(TLRPC.User user) {
                        // Null entries and bots are dropped, so a cache holding user 1 and bot 2
                        // yields [1]; a cache with no such users yields a single empty list.
                        return user!= null  && !user.bot;
                    }
                })
                .map(new Func1<TLRPC.User, Integer>() {
                    @Override
                    public Integer call(TLRPC.User user) {
                        return user.id;
                    }
                })
                .toList();
    }

    @Override
    public Observable<UserObject> getAuthBotDetailsObservable() {

        // An empty bot username is filtered out, so the result completes without emitting; search
        // errors such as UNSOLICITED_USER_NOT_FOUND reach the subscriber's onError.
        return UseCaseFactory.getInstance()
                .createGetAuthenticationBot()
                .asObservable()
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String botUsername) {
                        return !TextUtils.isEmpty(botUsername);
                    }
                })
                .flatMap(new Func1<String, Observable<TLRPC.User>>() {
                    @Override
                    public Observable<TLRPC.User> call(String botUsername) {
                        return TelegramUserUtil.getUnsolicitedUserObservable(botUsername);
                    }
                })
                .filter(new Func1<TLRPC.User, Boolean>() {
                    @Override
                    public Boolean call(TLRPC.User user) {
                        return user != null;
                    }
                })
                .map(new Func1<TLRPC.User, UserObject>() {
                    @Override
                    public UserObject call(TLRPC.User user) {
                        // Only the id, username and access hash are kept; the name and phone are
                        // left null.
                        return new UserObject(user.id,
                                        user.username,
                                        null,
                                        null,
                                        null,
                                        user.access_hash);
                    }
                }).doOnNext(new Action1<UserObject>() {
                    @Override
                    public void call(UserObject botDetails) {
                        //Persist bot credentials
                        SharedPrefUtil.saveInt(mContext, "gem-shared", "telebot-id", botDetails.getTelegramId());
                        // Id and username are written under the same file name that getBotId reads
                        // from, so after this step getBotId returns the bot's id.
                        SharedPrefUtil.saveString(mContext, "gem-shared", "telebot-username", botDetails.getUsername());
                    }
                });

    }

    @Override
    public void deleteDialogAndMessages() {
        deleteDialogAndMessages(getBotId());
    }

    @Override
    public int getBotId() {
        // Returns -1 when no bot has been stored, and deleteDialogAndMessages treats -1 as nothing
        // to delete.
        return SharedPrefUtil.readInt(mContext, "gem-shared", "telebot-id", -1);
    }

    private static void deleteDialogAndMessages(final int id) {
        if (id != -1) {
            // The deletion is posted to the UI thread instead of being run on the caller's thread.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    MessagesController.getInstance().deleteDialog(id, 0);
                }
            });
        }
    }

}
