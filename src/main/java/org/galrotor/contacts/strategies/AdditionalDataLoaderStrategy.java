/*
 * Passes every entry of a UserList to a listener, in list order, without changing the list.
 */
package org.galrotor.contacts.strategies;

import android.support.annotation.NonNull;

import org.galrotor.contacts.User;
import org.galrotor.contacts.UserList;
import org.galrotor.interfaces.IUser;

public class AdditionalDataLoaderStrategy implements LoaderStrategy {
    private OnUserListener mOnUserListener;

    public AdditionalDataLoaderStrategy(@NonNull OnUserListener onUserListener) {
        mOnUserListener = onUserListener;
    }

    @Override
    public void run(UserList list) {
        // Each entry is cast to User, so a list holding another IUser type throws
        // ClassCastException.
        for (IUser user : list)
            if (mOnUserListener != null)
                mOnUserListener.onUser((User) user);
    }

    public interface OnUserListener {
        void onUser(User user);
    }
}
