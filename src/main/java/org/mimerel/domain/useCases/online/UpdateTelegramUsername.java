/*
 * Re-authenticates when the current user's username differs from the last one seen, which is kept
 * in shared preferences. execute ignores its subscriber and builds no observable. It compares the
 * stored and current names and, on a change, asks the library's auth controller to authenticate.
 */
package org.mimerel.domain.useCases.online;

import android.text.TextUtils;

import org.mimerel.GetGemsLib;
import org.mimerel.ITelegramUserHelper;
import org.mimerel.util.SharedPrefUtil;

import rx.Observable;
import rx.Subscriber;

public class UpdateTelegramUsername extends UseCase {

    private final ITelegramUserHelper mTelegramHelper;

    public UpdateTelegramUsername(ITelegramUserHelper telegramUserHelper) {
        mTelegramHelper = telegramUserHelper;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return null;
    }

    @Override
    public void execute(Subscriber subscriber) {
        if (didUsernameChanged()) {
            GetGemsLib.getInstance().getAuthController().authenticate();
        }
    }

    private boolean didUsernameChanged() {
        // With no current user, nothing is compared or saved.
        if (mTelegramHelper.getCurrentUser() == null) return false;

        boolean result = false;
        final String oldUsername = SharedPrefUtil.readString(GetGemsLib.sContext, "gem-shared", "telegram-username", null);
        final String currentUsername = mTelegramHelper.getCurrentUser().getUsername();
        // A change is a new name where none was stored, a stored name now removed, or two names
        // that differ ignoring case; e.g. Bob to bob does not count.
        if (oldUsername == null && !TextUtils.isEmpty(currentUsername)) { // first time
            result = true;
        } else if (!TextUtils.isEmpty(oldUsername) && TextUtils.isEmpty(currentUsername)) { // username removed
            result = true;
        } else if (!TextUtils.isEmpty(oldUsername) && !TextUtils.isEmpty(currentUsername)
                && !oldUsername.equalsIgnoreCase(currentUsername)) { // username changed
            result = true;
        }
        // The current name is saved on every call, even when unchanged or null, so each change
        // triggers authentication only once.
        SharedPrefUtil.saveString(GetGemsLib.sContext, "gem-shared", "telegram-username", currentUsername);
        return result;
    }

}
