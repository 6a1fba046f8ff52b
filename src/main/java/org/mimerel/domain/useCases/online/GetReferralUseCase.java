/*
 * Provides the app user's referral info from either the remote or the local store call, selected
 * by a flag that is false by default.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;

import rx.Observable;

public class GetReferralUseCase extends UseCase<User> {
    private UserDataStore mUserDataStore;
    private boolean mIsCloudDataSource;

    public GetReferralUseCase(UserDataStore userDataStore){
        mUserDataStore=userDataStore;
    }

    @Override
    protected Observable<User> buildUseCaseObservable() {
        return mIsCloudDataSource ? mUserDataStore.getReferralInfo() : mUserDataStore.getLocalReferralInfo();
    }

    /**
     * Must be set to true before building to reach getReferralInfo rather than the local call.
     */
    public GetReferralUseCase setIsCloudDataSource(boolean isCloudDataSource) {
        mIsCloudDataSource = isCloudDataSource;
        return this;
    }
}
