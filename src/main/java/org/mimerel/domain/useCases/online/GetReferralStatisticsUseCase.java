/*
 * Collects every user emitted by the store's referral statistics into a single List, which is
 * emitted once the source completes; if no users are emitted, it is an empty List.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;

import rx.Observable;

public class GetReferralStatisticsUseCase extends UseCase<List<User>> {

    UserDataStore mUserDataStore;

    public GetReferralStatisticsUseCase(UserDataStore dataStore){
        mUserDataStore=dataStore;
    }

    @Override
    public Observable<List<User>> buildUseCaseObservable() {
        return mUserDataStore.getReferralStats().toList();
    }
}
