/*
 * Reorders a UserList in place so users whose display name exactly equals a stored detection name
 * come first. setDetectionName stores the name and each later run applies it; the name stays until
 * replaced, and an empty or null name leaves the list unchanged.
 */
package org.galrotor.contacts.strategies;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.galrotor.contacts.UserList;
import org.galrotor.interfaces.IUser;

/**
 * Moves the users whose display name matches the latest detection name
 * to the top of the contact list
 */
public class SortDetectorContactFirstLoaderStrategy implements LoaderStrategy {

    private String mDetectionName = "";

    @Override
    public void run(UserList list) {
        String latestDetectionString = mDetectionName;
        if (!TextUtils.isEmpty(latestDetectionString)) {
            List<IUser> users = getUsersByName(list, latestDetectionString);
            if (!users.isEmpty()) {
                // Each match is reinserted at index 0 in turn, so matches end up on top in reverse
                // of their earlier order: A then B becomes B, A.
                for (IUser user : users) {
                    list.remove(user);
                    list.add(0, user); //move matching users first
                }
            }
        }
        mDetectionName = latestDetectionString == null? "" : latestDetectionString;
    }

    public void setDetectionName(String latestDetectionString) {
        mDetectionName = latestDetectionString;
    }

    private List<IUser> getUsersByName(UserList list, String fullname) {
        List<IUser> iUsers = new ArrayList<IUser>();
        for (IUser contact : list) {
            if (contact.getDisplayName().equals(fullname)) {
                iUsers.add(contact);
            }
        }
        return iUsers;
    }
}
