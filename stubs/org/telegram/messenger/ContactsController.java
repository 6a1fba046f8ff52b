// Stand-in for the host messenger app: the signed-in user's contacts, which are the other people
// who have signed into this messenger. No device phone book is read.
package org.telegram.messenger;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.mimerel.messenger.GetGems;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactsController {

    public static class Contact {
        public String first_name;
        public String last_name;
        public ArrayList<String> phones = new ArrayList<>();
    }

    private static final ContactsController sInstance = new ContactsController();

    public ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();
    public ArrayList<Contact> phoneBookContacts = new ArrayList<>();
    public ArrayList<String> sortedUsersSectionsArray = new ArrayList<>();
    public HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = new HashMap<>();

    public static ContactsController getInstance() {
        return sInstance;
    }

    public static String formatName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        return first.isEmpty() ? last : last.isEmpty() ? first : first + " " + last;
    }

    /** Adds the Android account of the signed-in user when it is missing. */
    public void checkAppAccount() {
        TLRPC.User user = UserConfig.getCurrentUser();
        AccountManager manager = AccountManager.get(ApplicationLoader.applicationContext);
        // Any existing account of this type, even another user's, stops the add; unlike the host
        // app, this stub never replaces or removes one.
        if (user != null && manager.getAccountsByType(GetGems.ACCOUNT_TYPE).length == 0) {
            manager.addAccountExplicitly(new Account(user.phone, GetGems.ACCOUNT_TYPE), "", null);
        }
    }

    /** Rebuilds the contacts and their letter sections for the signed-in user (main thread). */
    void reloadContacts() {
        contacts.clear();
        usersSectionsDict.clear();
        sortedUsersSectionsArray.clear();
        int me = UserConfig.getClientUserId();
        for (TLRPC.User user : MessagesController.getInstance().getUsers().values()) {
            if (me != 0 && user.id != me && !user.bot && user.phone != null) {
                TLRPC.TL_contact contact = new TLRPC.TL_contact();
                contact.user_id = user.id;
                contacts.add(contact);
                String name = formatName(user.first_name, user.last_name);
                String key = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
                if (!usersSectionsDict.containsKey(key)) {
                    usersSectionsDict.put(key, new ArrayList<TLRPC.TL_contact>());
                    sortedUsersSectionsArray.add(key);
                }
                usersSectionsDict.get(key).add(contact);
            }
        }
        // Plain string order puts "#" first; the host app puts it last and also sorts each
        // section's contacts by name.
        Collections.sort(sortedUsersSectionsArray);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.contactsDidLoaded);
    }
}
