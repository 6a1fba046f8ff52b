/*
 * Sets the given user as inviter through the user store.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;

import rx.Observable;
import rx.functions.Func1;

public class SetInviterUseCase extends UseCase<User> {

    UserDataStore mUserDataStore;

    private User mUser;

    public SetInviterUseCase(UserDataStore userDataStore) {
        mUserDataStore = userDataStore;
    }

    @Override
    protected Observable<User> buildUseCaseObservable() {
        return mUserDataStore.setInviter(mUser)
                .map(new Func1<User, User>() {
                    @Override
                    public User call(User user) {
                        return mUser;
                    }
                });
    }

    public SetInviterUseCase setUser(User user) {
        mUser = user;
        return this;
    }
}
