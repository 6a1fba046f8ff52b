/*
 * Fetches inviter candidates after refreshing user data. It takes each id list from the helper and
 * requests those users' data with the force flag set to true. It then discards that result and
 * calls getInviterCandidates, so the first flatMap only orders the calls and the candidate query
 * runs after the user data request emits.
 */
package org.mimerel.domain.useCases.online;

import java.util.List;

import org.mimerel.ITelegramUserHelper;
import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;

import rx.Observable;
import rx.functions.Func1;

public class GetInviterCandidatesUseCase extends UseCase<List<User>> {

    UserDataStore mUserDataStore;
    private final ITelegramUserHelper mITelegramUserHelper;

    public GetInviterCandidatesUseCase(UserDataStore dataStore, ITelegramUserHelper telegramUserHelper){

        mUserDataStore = dataStore;
        mITelegramUserHelper = telegramUserHelper;
    }

    @Override
    public Observable<List<User>> buildUseCaseObservable() {
        return mITelegramUserHelper.createTelegramUserObservable().flatMap(new Func1<List<Integer>, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(List<Integer> users) {
                return mUserDataStore.getUsersGemData(users, true);
            }
        }).flatMap(new Func1<List<User>, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(List<User> users) {
                // The users argument is unused, and one candidate request is made per list emitted
                // above.
                return mUserDataStore.getInviterCandidates();
            }
        });
    }
}
