/*
 * Requests data for the single app user with force set to true and flattens the returned list into
 * separate user emissions.
 */
package org.mimerel.domain.useCases.online;

import java.util.Collections;
import java.util.List;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;
import org.mimerel.domain.exceptions.InvalidParamsException;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Returns the bitcoin User Data of the app user.
 * Will return one user at a time.
 */
public class GetUserBitcoinData extends UseCase {

    UserDataStore mUserDataStore;
    private UserObject mAppUser;

    public GetUserBitcoinData(UserDataStore userDataStore) {
        mUserDataStore = userDataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        // Checked while building, not on subscribe, so a missing setAppUser call throws
        // InvalidParamsException from buildUseCaseObservable itself.
        if (mAppUser == null)
            throw new InvalidParamsException();
        return mUserDataStore.getUsersGemData(Collections.singletonList(mAppUser.getTelegramId()), true)
                .flatMap(new Func1<List<User>, Observable<?>>() {
                    @Override
                    public Observable<?> call(List<User> users) {
                        // Observable.from emits each user in order; an empty list yields no items
                        // and just completes.
                        return Observable.from(users);
                    }
                });
    }

    public GetUserBitcoinData setAppUser(UserObject appUser) {
        mAppUser = appUser;
        return this;
    }
}
