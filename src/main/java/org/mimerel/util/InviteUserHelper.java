/*
 * Builds and caches a copy of ContactsController's sorted contact sections with every contact who
 * is already a gem user removed. The two static collections are filled together on first access
 * and are not refreshed while non-empty, so later contact changes do not show up.
 */
package org.mimerel.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.mimerel.GetGemsLib;
import org.mimerel.IUserCenter;
import org.telegram.messenger.ContactsController;
import org.telegram.tgnet.TLRPC;

public class InviteUserHelper {
    private static HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = new HashMap<>();
    private static ArrayList<String> sortedUsersSectionsArray = new ArrayList<>();

    public static ArrayList<String> getSortedUsersSectionsArray(){

        // Rebuilt only while empty; if every section is filtered out, the list stays empty and
        // each call rebuilds it again.
        if(sortedUsersSectionsArray.isEmpty()){
            buildSortedUsersSectionAndArray(GetGemsLib.getInstance().getUserCenter());
        }
        return sortedUsersSectionsArray;
    }

    public static HashMap<String, ArrayList<TLRPC.TL_contact>> getUsersSectionsDict(){
        if(usersSectionsDict.isEmpty()){
            buildSortedUsersSectionAndArray(GetGemsLib.getInstance().getUserCenter());
        }

        return usersSectionsDict;
    }

    private static void buildSortedUsersSectionAndArray(IUserCenter userCenter) {
        sortedUsersSectionsArray.clear();
        usersSectionsDict.clear();
        // Sections keep the order of ContactsController's sorted keys.
        for (int i = 0; i < ContactsController.getInstance().sortedUsersSectionsArray.size(); i++) {
            String key = ContactsController.getInstance().sortedUsersSectionsArray.get(i);
            // Each sorted key must have a list in the dictionary; a missing one throws
            // NullPointerException in the loop below.
            ArrayList<TLRPC.TL_contact> arr = ContactsController.getInstance().usersSectionsDict.get(key);
            ArrayList<TLRPC.TL_contact> tempArr = new ArrayList<>();
                for (TLRPC.TL_contact user : arr) {
                    if(!userCenter.isGemUser(user.user_id)){
                        tempArr.add(user);
                    }
                }

            // Empty sections are left out of the ordered keys but are still put in the dictionary
            // with an empty list.
            if(!tempArr.isEmpty()){
                sortedUsersSectionsArray.add(key);
            }
            usersSectionsDict.put(key,tempArr);
        }
    }
}
