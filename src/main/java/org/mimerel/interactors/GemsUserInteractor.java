/*
 * Keeps track of which Telegram contacts are Gems users and builds a contact section list without
 * them. Lookups use the GetUsersGemIds request from GemRequestFactory, and storeGemUsers copies
 * the returned records into Realm, where isGemUser and gemUsername read them. The section array
 * and dictionary are built lazily from ContactsController on first access, with each section
 * filtered through isGemUser. After that they stay cached for as long as the array or dictionary
 * is non-empty.
 */
package org.mimerel.interactors;

import android.content.Context;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.entities.realm.GemUser;
import org.telegram.android.ContactsController;
import org.telegram.messenger.TLRPC;

public class GemsUserInteractor {

    private final Realm mRealm;
    private final GemRequestFactory mFactory;
    private final Context mContext;

    /**
     * Holds every section name, even one whose list became empty. sortedUsersSectionsArray holds
     * only non-empty sections, in ContactsController order.
     */
    private HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = new HashMap<>();
    private ArrayList<String> sortedUsersSectionsArray = new ArrayList<>();

    public GemsUserInteractor(Context context, GemRequestFactory factory, Realm realm) {
        mContext = context;
        mFactory = factory;
        mRealm = realm;
    }

    /**
     * Rebuilds only while empty, so later Realm changes do not show until the lists are cleared.
     * If every section filters to empty, the array stays empty and the build repeats on each call.
     */
    public ArrayList<String> getSortedUsersSectionsArray() {
        if(sortedUsersSectionsArray.isEmpty()) {
            buildSortedUsersSectionAndArray();
        }

        return sortedUsersSectionsArray;
    }

    public HashMap<String, ArrayList<TLRPC.TL_contact>> getUsersSectionsDict() {
        if(usersSectionsDict.isEmpty()) {
            buildSortedUsersSectionAndArray();
        }

        return usersSectionsDict;
    }

    public String gemUsername(int telegramUserId) {
        GemUser userByTelegramId = GemUser.getUserByTelegramId(mRealm, telegramUserId);
        return userByTelegramId != null ? userByTelegramId.getUsername() : null;
    }

    public boolean isGemUser(int telegramId) {
        return GemUser.isUserExistsByTelegramId(mRealm, telegramId);
    }

    public void loadUserFromServer(List<Integer> userIds) {
        loadUsersFromServer(userIds, null);
    }

    /**
     * Wraps one id in a list. After the store, the callback gets whether Realm now holds that
     * Telegram id, which is false when the server returned no record for it.
     */
    public void loadSingleUserFromServer(final int telegramUserId, final GetSignleUsernameCallback callback) {
        List<Integer> userIds = new ArrayList<>();
        userIds.add(telegramUserId);
        loadUsersFromServer(userIds, new LoadGemUsersFromServerCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(isGemUser(telegramUserId));
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    public void loadAllUsersFromServer() {
        loadFromServer();
    }

    /**
     * Load and store results from the server for list of contacts
     */
    private void loadFromServer() {

        // Takes the user_id of each contact currently held by ContactsController and sends them
        // all in a single request.
        ArrayList<TLRPC.TL_contact> contacts = ContactsController.getInstance().contacts;

        List<Integer> userIds = new ArrayList<>();
        for (TLRPC.TL_contact contact : contacts) {
            userIds.add(contact.user_id);
        }

        loadUsersFromServer(userIds, null);
    }

    private interface LoadGemUsersFromServerCallback {
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * On success the records are stored before the callback runs, so isGemUser inside the callback
     * already sees them. On failure nothing is stored and the error text comes from the response.
     */
    private void loadUsersFromServer(List<Integer> userIds, final LoadGemUsersFromServerCallback callback) {
        mFactory.createGetUsersGemIds(userIds).execute(new GemRequest.Callback<GemRequest.GetUsersGemIds>() {
            @Override
            public void onSuccess(GemRequest.GetUsersGemIds getUsersGemIds) {
                storeGemUsers(getUsersGemIds.getRecords());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(GemRequest.GetUsersGemIds getUsersGemIds) {
                if (callback != null) {
                    callback.onFailure(getUsersGemIds.getError());
                }
            }
        });
    }

    private void storeGemUsers(final List<GemUser> users) {
           // copyToRealmOrUpdate inside one transaction inserts new records and overwrites those
           // with a matching primary key, so repeated loads do not duplicate rows.
           mRealm.executeTransaction(new Realm.Transaction() {
               @Override
               public void execute(Realm realm) {
                   realm.copyToRealmOrUpdate(users);
               }
           });
    }

    private void buildSortedUsersSectionAndArray() {
        sortedUsersSectionsArray.clear();
        usersSectionsDict.clear();

        // Walks sections in ContactsController order and expects a non-null contact list for each
        // listed name.
        for (int i = 0; i < ContactsController.getInstance().sortedUsersSectionsArray.size(); i++) {
            String sectionName = ContactsController.getInstance().sortedUsersSectionsArray.get(i);
            ArrayList<TLRPC.TL_contact> arr = ContactsController.getInstance().usersSectionsDict.get(sectionName);

            ArrayList<TLRPC.TL_contact> newArr = new ArrayList<>();
            for (TLRPC.TL_contact tl_contact : arr) {
                if (!isGemUser(tl_contact.user_id)) {
                    newArr.add(tl_contact);
                }
            }

            // Example: if section "A" holds two contacts who are both Gems users, the dictionary
            // maps "A" to an empty list and the array leaves "A" out.
            if(!newArr.isEmpty()) {
                sortedUsersSectionsArray.add(sectionName);
            }
            usersSectionsDict.put(sectionName, newArr);
        }
    }

    public interface GetSignleUsernameCallback {
        void onSuccess(boolean isGemUser);
        void onFailure(String errorMessage);
    }
}
