/*
 * Looks up user records for a list of ids through the user store, passing a flag through as the
 * store's second argument.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;

import rx.Observable;

/**
 * Get the data of the users with the given telegram ids.
 */
public class GetGemsUserData extends UseCase<List<User>> {

    UserDataStore mUserDataStore;
    /**
     * Null until setTelegramIds is called, then held and passed to the store as given.
     */
    List<Integer> mTelegramIds;
    /**
     * False unless setForceApi(true) is called, and forwarded as is.
     */
    private boolean mForce;

    public GetGemsUserData(UserDataStore userDataStore) {
        mUserDataStore = userDataStore;
    }

    @Override
    public Observable<List<User>> buildUseCaseObservable() {
        return mUserDataStore.getUsersGemData(mTelegramIds, mForce);
    }

    public GetGemsUserData setTelegramIds(List<Integer> telegramIds) {
        mTelegramIds = telegramIds;
        return this;
    }

    public GetGemsUserData setForceApi(boolean force) {
        mForce = force;
        return this;
    }
}
