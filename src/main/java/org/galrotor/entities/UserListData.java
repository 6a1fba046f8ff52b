/*
 * Carries a whole UserList as one Data item, read back through getList.
 */
package org.galrotor.entities;

import org.galrotor.contacts.UserList;

public class UserListData implements Data {
    UserList mList;

    public UserListData(UserList list) {
        mList = list;
    }

    public UserList getList() {
        return mList;
    }

}
