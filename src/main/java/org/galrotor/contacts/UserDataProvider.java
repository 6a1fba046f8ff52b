/*
 * Wraps a PhoneUserDataProvider built from the given Context and passes user-list requests and
 * loader strategies straight to it.
 */
package org.galrotor.contacts;

import android.content.Context;

import org.galrotor.contacts.strategies.LoaderStrategy;

/**
 * Provider of {@link UserList} based on {@link PhoneUserDataProvider}.
 */
public class UserDataProvider {

    private PhoneUserDataProvider mProvider;

    public UserDataProvider(Context context) {
        mProvider = new PhoneUserDataProvider(context);
    }

    public final UserList getUserData() {
        return mProvider.getUserData();
    }

    /**
     * Forwarded as given; the wrapped provider decides how strategies are applied.
     */
    public final void addLoaderStrategy(LoaderStrategy loaderStrategy) {
        mProvider.addLoaderStrategy(loaderStrategy);
    }
}
