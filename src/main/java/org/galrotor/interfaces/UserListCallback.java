/*
 * Callback that hands a UserList to the caller.
 */
package org.galrotor.interfaces;

import org.galrotor.contacts.UserList;

public interface UserListCallback {
    void onUsers(UserList userList);
}
