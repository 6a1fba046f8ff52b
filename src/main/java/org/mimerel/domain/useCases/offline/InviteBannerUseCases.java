/*
 * Thin wrapper over the user store for the chat invite banner: it asks whether a user should see
 * the invite and records a delay or an accept by Telegram id, each by direct delegation.
 */
package org.mimerel.domain.useCases.offline;

import org.mimerel.data.stores.UserDataStore;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;

public class InviteBannerUseCases {
    UserDataStore mUserDataStore;

    public InviteBannerUseCases(UserDataStore userDataStore) {
        mUserDataStore = userDataStore;
    }

    public Observable<Boolean> needToShowChatInvite(UserObject user) {
        return mUserDataStore.needToShowChatInvite(user);
    }

    public void delayChatInvite(int telegramId) {
        mUserDataStore.delayChatInvite(telegramId);
    }

    public void applyChatInvite(int telegramId) {
        mUserDataStore.applyChatInvite(telegramId);
    }
}
