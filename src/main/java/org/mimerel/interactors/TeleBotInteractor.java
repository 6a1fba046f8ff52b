/*
 * Sets up a bot user locally in three chained asynchronous steps: fetch the active bot's username
 * and phone number through the GetGems request factory, resolve that username into a Telegram user
 * through GemsTelegramUsernameInteractor, then import the phone number as a Telegram contact. Each
 * step that yields a user writes its id and username to shared preferences via setBotDetails and
 * caches the user via addToStorage, so the contact import result overrides the earlier lookup. The
 * static getBotId, getBotUsername and deleteBotContact read those preferences, with -1 meaning no
 * bot id is saved.
 */
package org.mimerel.interactors;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.ContactsController;
import org.telegram.android.MessagesController;
import org.telegram.android.MessagesStorage;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.RPCRequest;
import org.telegram.messenger.TLObject;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;

public class TeleBotInteractor {
    private static final String TAG = TeleBotInteractor.class.getSimpleName();
    /**
     * Default that getBotId returns when preferences hold no id; every check for a missing bot
     * compares against it.
     */
    private static final int INVALID_BOT_ID = -1;
    /**
     * Only the contact id column is requested, since syncBotContactToTelegram uses the cursor only
     * for its row count.
     */
    private String[] projectionPhones = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };
    /**
     * Set when step 1 succeeds and reused by the later steps as the lookup name and the contact's
     * first name.
     */
    private String mTeleBotUsername;


    /**
     * Reported once per addBotDetailsToStorage call; onSuccess receives whatever id is in
     * preferences at the end, which can still be -1.
     */
    public interface TelebotCallback {
        void onSuccess(int botID);

        void onFailure(String errorMessage);
    }

    /**
     * Result of the contact import: onSuccess gets the first imported user, or null when the
     * server returned none.
     */
    interface SyncBotContactToTelegramCallback {
        void onSuccess(TLRPC.User user);

        void onFailure(String errorMessage);
    }

    /**
     * Returns at once; the final success is posted to the UI thread, while the failure paths call
     * onFailure directly on whichever thread delivered the error.
     */
    public void addBotDetailsToStorage(final TelebotCallback callback) {

        // Step 1. Get bot details from API and set locally.
        GetGems.requestFactory()
                .createGetTelebot()
                .execute(new GemRequest.Callback<GemRequest.GetActiveTelebots>() {
                    @Override
                    public void onSuccess(GemRequest.GetActiveTelebots getActiveTelebots) {
                        mTeleBotUsername = getActiveTelebots.getTelebotTelegramUsername();

                        final String phoneNumber = getActiveTelebots.getTelebotTelegramPhoneNumber();

                        // Step 2. Sync bot user details w. Telegram as Unsolicited user
                        TLRPC.TL_userForeign_old2 user = GemsTelegramUsernameInteractor.getInstance().createGemBotUser(mTeleBotUsername);

                        // The placeholder user built from the username alone is resolved here into
                        // a Telegram user, or null, or an error routed to the ErrorCallback below.
                        GemsTelegramUsernameInteractor.getInstance().getUserFromUnsolicitedGemsUser(user,
                                new GemsTelegramUsernameInteractor.UserCallback() {
                                    @Override
                                    public void onResult(TLRPC.User user) {
                                        // A null user is not treated as an error: the flow still
                                        // moves on to the contact import, which may supply the
                                        // details instead.
                                        if (user != null) {
                                            setBotDetails(user.id, user.username);

                                            // Add Bot details to Telegram
                                            addToStorage(user);

                                            LoggerImpl.info(TAG, "Unsolicited details: Set bot %s  %s", user.id, user.username);
                                        }

                                        // The contact import that follows uses the username as
                                        // first name and an empty last name, and runs whether or
                                        // not the lookup above found a user.
                                        LoggerImpl.info(TAG, "Syncing bot to Telegram %s  %s", mTeleBotUsername, phoneNumber);

                                        // Step 3: Sync bot details as contact to Telegram. (stored on phone/Telegram)
                                        syncBotContactToTelegram(mTeleBotUsername, "", phoneNumber, new SyncBotContactToTelegramCallback() {
                                            @Override
                                            public void onSuccess(TLRPC.User telegramUser) {
                                                // Done syncing locally with Telegram. Set id
                                                if (telegramUser != null) {
                                                    LoggerImpl.info(TAG, "Phonebook Details: Set bot %s  %s", telegramUser.id, telegramUser.username);

                                                    // Overwrites any id saved from the lookup, so the
                                                    // contact import's user wins when both steps return
                                                    // one.
                                                    setBotDetails(telegramUser.id, telegramUser.username);

                                                    // Add Bot details to Telegram
                                                    addToStorage(telegramUser);
                                                } else {
                                                    LoggerImpl.info(TAG, "No Phonebook Details");
                                                    // Fallback only when preferences hold no id from
                                                    // this or an earlier run: asks MessagesController
                                                    // for a user by mTeleBotUsername, where addToStorage
                                                    // may have put it. If that also misses, the id stays
                                                    // -1 and success is still reported with -1.
                                                    if (getBotId() == INVALID_BOT_ID) {
                                                        // Use details from unsolicited user
                                                        TLRPC.User savedBotDetailsFromUnsolicitedCallback = MessagesController.getInstance().getUser(mTeleBotUsername);
                                                        if (savedBotDetailsFromUnsolicitedCallback != null) {
                                                            setBotDetails(savedBotDetailsFromUnsolicitedCallback.id, savedBotDetailsFromUnsolicitedCallback.username);
                                                        }
                                                    }
                                                }

                                                    // getBotId is read inside the posted runnable, so
                                                    // the caller sees whichever step last wrote the id.
                                                    AndroidUtilities.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (callback != null) {
                                                                callback.onSuccess(getBotId());
                                                            }
                                                        }
                                                    });
                                            }

                                            @Override
                                            public void onFailure(String errorMessage) {
                                                // Import errors are passed on as they are, without
                                                // the UI-thread hop used for success.
                                                if (callback != null) {
                                                    callback.onFailure(errorMessage);
                                                }
                                            }
                                        });
                                    }
                                },
                                new GemsTelegramUsernameInteractor.ErrorCallback() {
                                    @Override
                                    public void onError(String error) {
                                        if (callback != null) {
                                            callback.onFailure(error);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(GemRequest.GetActiveTelebots getActiveTelebots) {
                        LoggerImpl.error(TAG, getActiveTelebots.getError());
                        if (callback != null) {
                            callback.onFailure(getActiveTelebots.getError());
                        }
                    }
                });
    }

    /**
     * Static so other classes can read the bot details without an instance; both values share the
     * gem-shared preferences file under fixed keys.
     */
    public static void setBotDetails(int id, String username) {
        SharedPrefUtil.saveInt(GetGems.sContext, "gem-shared", "telebot-id", id);
        SharedPrefUtil.saveString(GetGems.sContext, "gem-shared", "telebot-username", username);
    }

    public static int getBotId() {
        return SharedPrefUtil.readInt(GetGems.sContext, "gem-shared", "telebot-id", INVALID_BOT_ID);
    }

    public static String getBotUsername() {
        return SharedPrefUtil.readString(GetGems.sContext, "gem-shared", "telebot-username", null);
    }

    /**
     * Imports a single contact through contacts.importContacts with replace set to false, then
     * hands the first returned user, or null, to callback on the RPC callback thread.
     */
    private void syncBotContactToTelegram(String firstName, String lastName, String phone, final SyncBotContactToTelegramCallback callback) {
        ContentResolver cr = GetGems.sContext.getContentResolver();
        // The phone-contact row count becomes the import entry's client_id, falling back to a
        // random int when the query returns no cursor; for example 120 phone rows give client_id
        // 120.
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projectionPhones, null, null, null);
        // We need something random that will then be replaced by the server
        // after importing the new contact
        int random = pCur != null ? pCur.getCount() : new Random().nextInt();

        // Closed right away because only the count was needed.
        if (pCur != null) {
            pCur.close();
        }

        ArrayList<TLRPC.TL_inputPhoneContact> toImport = new ArrayList<>();

        TLRPC.TL_inputPhoneContact imp = new TLRPC.TL_inputPhoneContact();
        imp.client_id = random;
        imp.first_name = firstName;
        imp.last_name = lastName;
        imp.phone = phone;
        toImport.add(imp);

        LoggerImpl.info(TAG, "syncBotContactToTelegram");


        TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
        req.contacts = toImport;
        req.replace = false;

        ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.TL_error error) {
                if (error == null) {
                    TLRPC.TL_contacts_importedContacts res = (TLRPC.TL_contacts_importedContacts) response;

                    for (TLRPC.User u : res.users) {
                        FileLog.e("tmessages", "received user " + u.first_name + " " + u.last_name + " " + u.phone);
                    }

                    TLRPC.User savedBotDetailsFromCallback = null;
                    LoggerImpl.info(TAG, "syncBotContactToTelegram Success");


                    // When several users come back only the first is used; an empty or null list
                    // yields null, which the caller treats as no phonebook details.
                    if (res.users != null && !res.users.isEmpty()) {
                        savedBotDetailsFromCallback = res.users.get(0);

                    }
                    callback.onSuccess(savedBotDetailsFromCallback);

                } else {
                    FileLog.e("tmessages", "import contacts error " + error.text);

                    LoggerImpl.info(TAG, "syncBotContactToTelegram Failure %s", error.text);
                    callback.onFailure(error.text);

                }
            }
        }, true, RPCRequest.RPCRequestClassGeneric | RPCRequest.RPCRequestClassFailOnServerErrors | RPCRequest.RPCRequestClassCanCompress);
    }

    /**
     * Puts the user into the in-memory MessagesController cache and into MessagesStorage, then
     * saves UserConfig, so the fallback lookup in addBotDetailsToStorage can find it later.
     */
    private void addToStorage(TLRPC.User saveThisUser) {
        // Add to Telegram
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(saveThisUser);
        MessagesController.getInstance().putUsers(users, false);
        MessagesStorage.getInstance().putUsersAndChats(users, null, false, true);
        UserConfig.saveConfig(true);
    }


    /**
     * Acts only when an id was saved, building a bare User that carries just that id for
     * ContactsController.deleteContact. The preferences are left in place, so getBotId still
     * returns the old id afterwards.
     */
    public static void deleteBotContact() {
        if (getBotId() != INVALID_BOT_ID) {
            TLRPC.User contact = new TLRPC.User();
            contact.id = getBotId();
            ContactsController.getInstance().deleteContact(new ArrayList<>(Collections.singletonList(contact)));
        }
    }


}
