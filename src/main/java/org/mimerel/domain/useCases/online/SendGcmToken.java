/*
 * Uploads a push-messaging token to the user store only when it is new. The last sent token is
 * kept in shared preferences under gem-shared. Building the observable filters out an empty token
 * or one equal to the stored value, sends the rest, and stores the token after the store emits.
 */
package org.mimerel.domain.useCases.online;

import android.content.Context;
import android.text.TextUtils;

import org.mimerel.data.stores.UserDataStore;
import org.mimerel.util.SharedPrefUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SendGcmToken extends UseCase {
    private final Context mContext;
    private final UserDataStore mUserDataStore;
    private String mToken;

    public SendGcmToken(Context context, UserDataStore userDataStore) {
        super();

        mContext = context;
        mUserDataStore = userDataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return Observable.just(mToken)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        String olderToken = SharedPrefUtil.readString(mContext, "gem-shared", "gct", null);
                        // The comparison is null-safe: with nothing stored, olderToken is null and
                        // any non-empty token passes. With abc stored, a new abc is dropped and
                        // abd is sent.
                        final boolean sameAsOlderToken = (mToken != null && mToken.equals(olderToken));
                        return !(TextUtils.isEmpty(mToken) || sameAsOlderToken);
                    }
                })
                .flatMap(new Func1<String, Observable<?>>() {
                    @Override
                    public Observable<?> call(String s) {
                        return mUserDataStore.setGcmToken(mToken);
                    }
                })
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        SharedPrefUtil.saveString(mContext, "gem-shared", "gct", mToken);
                    }
                });
    }

    public SendGcmToken setToken(String token) {
        mToken = token;
        return this;
    }
}
