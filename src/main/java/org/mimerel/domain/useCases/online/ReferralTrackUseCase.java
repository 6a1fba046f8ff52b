/*
 * Records the referrer named in a referral parameter object as the current user's inviter.
 * setParams parses the JSON into a Data holder. Building the observable emits that holder and
 * drops it when it is missing or has no user id. Otherwise it asks the user store to set a gem
 * user made from the id and name as inviter, logging on completion.
 */
package org.mimerel.domain.useCases.online;

import android.text.TextUtils;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.UserDataStore;
import org.mimerel.util.Logger;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class ReferralTrackUseCase extends UseCase {

    private static final String TAG = ReferralTrackUseCase.class.getSimpleName();

    UserDataStore mUserDataStore;

    private Data mData;

    public ReferralTrackUseCase(UserDataStore userDataStore) {
        mUserDataStore = userDataStore;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        // Observable.just captures mData when the observable is built; with no data or an empty
        // user id the stream completes without calling the store.
        return Observable.just(mData)
                .filter(new Func1<Data, Boolean>() {
                    @Override
                    public Boolean call(Data data) {
                        return mData != null && !mData.isEmpty();
                    }
                })
                .flatMap(new Func1<Data, Observable<?>>() {
                    @Override
                    public Observable<?> call(Data data) {
                        String userId = data.userId;
                        String username = data.username;
                        return mUserDataStore.setInviter(User.newGemUser(userId, username));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Logger.info(TAG, "Inivter was set to %s", mData.username);
                    }
                });
    }

    public ReferralTrackUseCase setParams(JSONObject params) {
        mData = new Data(params);
        return this;
    }

    public static class Data {
        String username;
        String userId;

        public Data(String username, String userId) {
            this.username = username;
            this.userId = userId;
        }

        /**
         * optString with a null fallback leaves a field null when its key is absent, e.g. params
         * holding only referrer_gems_id give a Data with a null username.
         */
        public Data(JSONObject referringParams) {
            userId = referringParams.optString("referrer_gems_id", null);
            username = referringParams.optString("referrer_gems_user_name", null);
        }

        @Override
        public String toString() {
            return "Data{" +
                    "username='" + username + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }

        /**
         * Only the user id decides emptiness: a Data with a name but no id counts as empty and is
         * filtered out, while an id with no name is still sent.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(userId);
        }

        public String getUserId() {
            return userId;
        }
    }
}
