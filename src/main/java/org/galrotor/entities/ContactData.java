/*
 * Wraps the chosen contact IUser as one Data item of user input; TransactionRequest.getUser reads
 * it back through getUser.
 */
package org.galrotor.entities;

import org.galrotor.interfaces.IUser;

public class ContactData implements Data {
    private IUser mUser;

    public ContactData(IUser user) {
        mUser = user;
    }

    public IUser getUser() {
        return mUser;
    }

    @Override
    public String toString() {
        return "ContactData{" +
                "mUser=" + mUser +
                '}';
    }
}
