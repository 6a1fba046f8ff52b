/*
 * Adapts the Telegram client's singletons to the app's ITelegramHelper and ISettingsHelper
 * interfaces, and adds static helpers that open a support email chooser and the Play Store
 * listing. Most members delegate straight to UserConfig, GemsUserConfig, MessagesController or
 * SendMessagesHelper. The Rx methods return cold observables that do nothing until subscribed.
 * getAllUsersInStorage is the shared source for both user-loading methods: it reads the users
 * table on the storage queue thread, caches each decoded user in MessagesController and emits the
 * whole list once. The channel methods first resolve a username to a chat, then join or leave by
 * chat id and re-emit the caller's AdChannel.
 */
package org.mimerel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.mimerel.ISettingsHelper;
import org.mimerel.ITelegramHelper;
import org.mimerel.data.entities.AdChannel;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.KeyboardFlowController;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.adapters.UserObject;
import org.telegram.SQLite.SQLiteCursor;
import org.telegram.SQLite.SQLiteException;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

@SuppressWarnings("ALL")
public class TelegramUtil implements ITelegramHelper, ISettingsHelper {

    private static final String TAG = TelegramUtil.class.getSimpleName();

    /**
     * Lazily created shared instance; it is not final, so code in the same package can read or
     * replace it.
     */
    static TelegramUtil sInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static TelegramUtil getInstance() {
        if(sInstance == null) sInstance = new TelegramUtil();
        return sInstance;
    }

    /**
     * Public, so callers can also build separate instances besides the shared one.
     */
    public TelegramUtil() {}

    /**
     * Any connection state other than ConnectionStateConnected, including the in-between ones,
     * counts as false.
     */
    public boolean isConnected() {
        return ConnectionsManager.getInstance().getConnectionState() == ConnectionsManager.ConnectionStateConnected;
    }

    @Override
    public void sendMessage(final String text, final int telegramId, final boolean asAdmin) {
        // The send is posted to the UI thread, so this may return before the message reaches
        // SendMessagesHelper.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override public void run() {
                // Only text, telegramId and asAdmin vary per call; every other argument is fixed.
                SendMessagesHelper.getInstance().sendMessage(text, telegramId, null, null, true, asAdmin, null, null, null);
            }
        });
    }

    @Override
    public Observable<Boolean> sendAuthMessageObservable(final String text, final UserObject details) {
        // Unblocks the recipient first and sends once for each value the unblock emits. The
        // Boolean itself is ignored, so a false result still sends, while an error or an empty
        // completion sends nothing.
        return MessagesController.getInstance().unblockUserObservable(details.getTelegramId()).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean aBoolean) {
                return Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Always sent with asAdmin false. The true emitted next only means the
                        // send was posted to the UI thread, not that it was delivered.
                        TelegramUtil.this.sendMessage(text, details.getTelegramId(), false);
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    @Override
    public String getPhoneNumber() {
        // Null when UserConfig holds no current user, for example before login.
        final TLRPC.User elem = UserConfig.getCurrentUser();
        return elem != null ? elem.phone : null;
    }

    @Override
    public String getTelegramUsername() {
        // Same null rule as getPhoneNumber; a loaded user's username field can still be null by
        // itself.
        final TLRPC.User elem = UserConfig.getCurrentUser();
        return elem != null ? elem.username : null;
    }

    @Override
    public String getString(int stringId) {
        // Resolved against the application-wide context, so it works without an Activity.
        return ApplicationLoader.applicationContext.getString(stringId);
    }

    @Override
    public String getString(int stringId, Object... args) {
        // args fill the format placeholders of the resource string, as in Context.getString(int,
        // Object...).
        return ApplicationLoader.applicationContext.getString(stringId, args);
    }

    @Override
    public void setRegistered(boolean registered) {
        // The registered flag lives in GemsUserConfig, not in Telegram's UserConfig, which
        // saveConfig writes.
        GemsUserConfig.setRegistered(registered);
    }

    @Override
    public boolean isAuthenticated() {
        // Here authenticated means the app client is activated in GemsUserConfig, not merely that
        // a Telegram login exists.
        return GemsUserConfig.isClientActivated();
    }

    @Override
    public void saveConfig() {
        UserConfig.saveConfig(true);
    }

    @Override
    public UserObject getAppUser() {
        return TelegramUserUtil.getAppUser();
    }

    public static void openContactEmail(Context context, String subject){

        // The mail body holds the app and Telegram user ids, full name, username, a fixed version
        // number, the locale, the SDK level and the device. It reads
        // UserConfig.getCurrentUser().username directly, so a logged-in user must exist before
        // this is called.
        String messageTxt = String.format("*Id: %s(%s)\n" +
                        "Name:%s\n" +
                        "Username: %s\n" +
                        "Version: %s\n" +
                        "Locale: %s\n" +
                        "Android SDK: %s\n" +
                        "Device: %s\n\n" +
                        "...",
                SecuredPreference.getInstance().getUserId(),
                UserConfig.getClientUserId(),
                TelegramUserUtil.getAppUser().getFullname(),
                UserConfig.getCurrentUser().username,
                519,
                Locale.getDefault().getDisplayName() + " " + Locale.getDefault().getDisplayCountry(),
                Build.VERSION.SDK_INT,
                Build.MANUFACTURER + " " + Build.MODEL);

        // ACTION_SENDTO with a mailto URI limits the targets to mail apps; the subject and body
        // travel as extras.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ExampleApp " + subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageTxt);
        // createChooser makes the user pick an app every time instead of going to a default.
        context.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    public static void openPlayStore(Context context) {

        final String appPackageName = context.getPackageName();
        // Tries the market: scheme first, which a store app handles. If no activity resolves it,
        // the catch opens the web listing in a browser.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Only hands the request to PayKeyHelper.setLoadRequest; nothing is emitted from here.
     */
    public void postUserContactsPublishSubject(KeyboardFlowController.LoadUsersRequest loadUsersRequest) {
        PayKeyHelper.setLoadRequest(loadUsersRequest);
    }

    /**
     * Reads every stored user and skips null entries and the app user. If the client is activated
     * and any users remain, it refreshes their data from the API at most once a day, unless forced.
     */
    @Override
    public void loadAllGemUsersFromDatabase(final Context context, final int appUserId, final boolean force) {
        // The chain is subscribed inside this method and nothing is returned, so the work runs on
        // the storage thread and errors go to BaseSubscriber(TAG).
        getAllUsersInStorage()
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    Logger.info(TAG, "loadAllGemUsersFromDatabase");
                }
            })
            .doOnNext(new Action1<List<TLRPC.User>>() {
                @Override
                public void call(List<TLRPC.User> users) {
                    List<Integer> newUsersToCheck = new ArrayList<>();
                    for(TLRPC.User u : users) {
                        // With appUserId 42 and stored ids 42, null, 7 and 9, the list becomes [7,
                        // 9].
                        if(u == null || u.id == appUserId) continue;
                        newUsersToCheck.add(u.id);
                    }

                    // If this check fails, nothing is fetched and the stored timestamp stays as it
                    // was.
                    if(GemsUserConfig.isClientActivated() && !newUsersToCheck.isEmpty()) {
                        // A missing timestamp reads as 0, so the very first run always passes the
                        // age check.
                        final long timestmamp = SharedPrefUtil.readLong(context, "gem-shared", "contacts-timestamp", 0L);
                        // Refreshes once at least 86,400,000 ms have passed: a timestamp 23 hours
                        // old is skipped and one 24 hours old refreshes.
                        if (force || System.currentTimeMillis() - timestmamp >= TimeUnit.DAYS.toMillis(1))
                            UseCaseFactory.getInstance()
                                .createGetGemsUserData()
                                .setTelegramIds(newUsersToCheck)
                                .setForceApi(true)
                                .asObservable()
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // The timestamp is written only on successful completion,
                                        // so a failed API call is retried on the next load rather
                                        // than after a day.
                                        SharedPrefUtil.saveLong(context, "gem-shared", "contacts-timestamp", System.currentTimeMillis());
                                    }
                                })
                                .subscribe(new BaseSubscriber(TAG));
                    }
                }
            })
            .subscribe(new BaseSubscriber(TAG));
    }

    @Override
    public rx.Observable loadAllTelegramUsersFromDatabase() {
        // Cold: each subscription repeats the SQL query and puts every user into the cache again.
        return getAllUsersInStorage()
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    Logger.info(TAG, "loadAllGemUsersFromDatabase");
                }
            });
    }

    @Override
    public rx.Observable<Boolean> isChannelSubscribed(int id) {
        // get the chat
        final TLRPC.Chat chat = MessagesController.getInstance().getChat(id);
        // Membership is inferred from the local chat cache alone. A cached chat counts unless it
        // is marked as left, and a chat not yet loaded reports false.
        return rx.Observable.just(chat != null && !chat.left);
    }

    @Override
    public rx.Observable<AdChannel> subscribeToChannel(final AdChannel adChannel) {
        // Resolves the username to a chat, then joins it. A false join result is filtered out, so
        // the stream then completes with no AdChannel instead of erroring.
        return TelegramUserUtil.getUnsolicitedChannelObservable(adChannel.getUsername())
            .flatMap(new Func1<TLRPC.Chat, rx.Observable<TLRPC.Chat>>() {
                @Override
                public rx.Observable<TLRPC.Chat> call(final TLRPC.Chat chat) {
                    return MessagesController.getInstance()
                        .addUserToChannelObservable(chat.id)
                        .filter(new Func1<Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean aBoolean) {
                                return aBoolean;
                            }
                        })
                        .map(new Func1<Boolean, TLRPC.Chat>() {
                            @Override
                            public TLRPC.Chat call(Boolean aBoolean) {
                                return chat;
                            }
                        });
                }
            })
            .map(new Func1<TLRPC.Chat, AdChannel>() {
                @Override
                public AdChannel call(TLRPC.Chat chat) {
                    // Emits the same AdChannel object the caller passed in, not one built from the
                    // chat.
                    return adChannel;
                }
            });
    }

    @Override
    public rx.Observable<AdChannel> unsubscribeFromChannel(final AdChannel adChannel) {
        return TelegramUserUtil.getUnsolicitedChannelObservable(adChannel.getUsername())
            .filter(new Func1<TLRPC.Chat, Boolean>() {
                @Override
                public Boolean call(final TLRPC.Chat chat) {
                    // Channels the user created are filtered out, so for them the result completes
                    // empty and no leave request is made.
                    return !isChannelCreator(chat.id);
                }
            })
            .flatMap(new Func1<TLRPC.Chat, rx.Observable<TLRPC.Chat>>() {
                @Override
                public rx.Observable<TLRPC.Chat> call(final TLRPC.Chat chat) {
                    // Unlike subscribeToChannel, the Boolean is ignored here, and the AdChannel is
                    // emitted whether or not the removal reported success.
                    return MessagesController.getInstance()
                        .deleteUserFromChatObservable(chat.id)
                        .map(new Func1<Boolean, TLRPC.Chat>() {
                            @Override
                            public TLRPC.Chat call(Boolean aBoolean) {
                                return chat;
                            }
                        });
                }
            })
            .map(new Func1<TLRPC.Chat, AdChannel>() {
                @Override
                public AdChannel call(TLRPC.Chat chat) {
                    return adChannel;
                }
            });
    }

    @Override
    public rx.Observable<String> getChannelAddedObservable() {
        // asObservable hides the subject, so subscribers can only listen and cannot push values.
        return MessagesController.getInstance().mChannelAddedPublishSubject.asObservable();
    }

    @Override
    public rx.Observable<String> getChannelRemovedObservable() {
        return MessagesController.getInstance().mChannelRemovedPublishSubject.asObservable();
    }

    @Override
    public boolean isChannelCreator(long id) {
        // The long id is narrowed to int for the cache lookup. A chat missing from the cache
        // counts as not created by the user.
        final TLRPC.Chat chat = MessagesController.getInstance().getChat((int)id);
        return chat != null && chat.creator;
    }

    // private methods
    private rx.Observable<List<TLRPC.User>> getAllUsersInStorage() {
        // Runs the query on MessagesStorage's storage queue and emits on that thread, so
        // downstream operators run there unless a scheduler is added.
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<TLRPC.User>>() {
            @Override
            public void call(final rx.Subscriber<? super List<TLRPC.User>> subscriber) {
                MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        List<TLRPC.User> userIds = new ArrayList<>();

                        SQLiteCursor cursor = null;
                        try {
                            // Reads only the serialized data column of every row, with no filter
                            // or ordering.
                            cursor = MessagesStorage.getInstance().getDatabase().queryFinalized(String.format("SELECT data FROM users"));
                            while (cursor.next()) {
                                try {
                                    // Each blob is copied into a native buffer sized to the
                                    // column. The first int32 read from it is the TL constructor
                                    // id that TLdeserialize uses to pick the User subtype.
                                    NativeByteBuffer data = new NativeByteBuffer(cursor.byteArrayLength(0));
                                    if (data != null && cursor.byteBufferValue(0, data) != 0) {
                                        TLRPC.User user = TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
                                        if (user != null) {
                                            userIds.add(user);
                                            // Side effect: every decoded user also goes into
                                            // MessagesController's in-memory cache.
                                            MessagesController.getInstance().putUser(user, true);
                                        }
                                    }
                                    data.reuse();
                                } catch (Exception e) {
                                    FileLog.e("tmessages", e);
                                }
                            }
                        } catch (SQLiteException e) {
                            // A failed query falls through with whatever was collected, so
                            // subscribers get a possibly empty list, not an error.
                            e.printStackTrace();
                        }
                        if (cursor != null) {
                            cursor.dispose();
                        }

                        // Emits the list once and completes. Nothing in this source calls onError.
                        subscriber.onNext(userIds);
                        subscriber.onCompleted();
                    }
            });
        }});
    }

}
