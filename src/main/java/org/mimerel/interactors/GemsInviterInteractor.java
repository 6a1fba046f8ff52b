/*
 * Decides when to show a banner inviting a Telegram contact who is not a Gems user, stores how
 * long to wait before asking that contact again, and starts the share flows for contacts,
 * Facebook, Twitter and Telegram. needToShowChatInvite first checks the stored next-invite time in
 * Realm, then confirms with the server through GemsUserInteractor and checks again.
 * delayChatInvite and applyChatInvite write the next allowed time, which needToShowInviteBanner
 * reads back.
 */
package org.mimerel.interactors;

import android.content.Context;
import android.content.Intent;

import io.realm.Realm;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.mimerel.entities.realm.TelegramUserInviter;
import org.mimerel.getgems.analytics.mixpanel.events.ShareEvent;
import org.mimerel.getgems.analytics.mixpanel.events.ShareToContactsEvent;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.GemsInviteContactsActivity;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.FacebookHelper;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.ShareIntentHelper;
import org.mimerel.util.TwitterHelper;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.LaunchActivity;

public class GemsInviterInteractor {
    private static final String TAG = GemsInviterInteractor.class.getSimpleName();

    private final Realm mRealm;
    private final GemsUserInteractor mGemsUserInteractor;

    public GemsInviterInteractor(GemsUserInteractor gemsUserInteractor, Realm realm) {
        this.mGemsUserInteractor = gemsUserInteractor;
        this.mRealm = realm;
    }

    /**
     * May call onShow twice: once right away when a stored record's wait has passed, and again
     * after the server confirms the user is not a Gems user. With no stored record, the immediate
     * check never shows the banner, so it waits for the server reply.
     */
    public void needToShowChatInvite(TLRPC.User user, NeedToShowChatInviteCallback callback) {
        // Skip bots (flag 0x4000), service accounts, our bot and existing Gems users
        if ((user.flags & 0x4000) != 0
                || user.id / 1000 == 333 || user.id == 777000
                || user.id == TeleBotInteractor.getBotId()
                || mGemsUserInteractor.isGemUser(user.id)) {
            return;
        }

        if (needToShowInviteBanner(user.id, true) && callback != null) {
            callback.onShow();
        }
        // Runs even after an immediate onShow. A failure is only logged, so this path shows no
        // banner in that case.
        mGemsUserInteractor.loadSingleUserFromServer(user.id, new GemsUserInteractor.GetSignleUsernameCallback() {
            @Override
            public void onSuccess(boolean isGemsUser) {
                if (!isGemsUser && needToShowInviteBanner(user.id, false) && callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onFailure(String err) {
                LoggerImpl.error(TAG, err);
            }
        });

    }

    /**
     * @param fromCache when true, a user without a stored invite record gets no banner
     * @return false while the stored next invite time is still in the future
     */

    private boolean needToShowInviteBanner(int telegramId, boolean fromCache) {

        TelegramUserInviter telegramUserInviter = TelegramUserInviter.findByTelegramId(mRealm, telegramId);

        boolean needToShow;
        // With a record, the time check decides, and a next time equal to now counts as passed, so
        // the banner shows. With no record, only the server path (fromCache false) shows it.
        if (telegramUserInviter == null && fromCache) {
            needToShow = false;
        } else if (telegramUserInviter != null) {
            long nextTimestamp = telegramUserInviter.getNextMinTimeToInviteTimestamp();
            needToShow = !(nextTimestamp > (new Date()).getTime());
        } else {
            needToShow = true;
        }

        return needToShow;
    }

    /**
     * Adds three days to the current time: 3 × 86,400,000 ms = 259,200,000 ms.
     */
    public void delayChatInvite(int telegramId) {
        long minDelayForNextInvite = 3;
        long nextInivte = (new Date()).getTime() + TimeUnit.DAYS.toMillis(minDelayForNextInvite);

        storeTelegramId(telegramId, nextInivte);
    }

    /**
     * Sets a much longer wait: 183 days is 15,811,200,000 ms, which fits because the sum is
     * computed as a long.
     */
    public void applyChatInvite(int telegramId) {
        long minDelayForNextInvite = 183;
        long nextInivte = (new Date()).getTime() + TimeUnit.DAYS.toMillis(minDelayForNextInvite);

        storeTelegramId(telegramId, nextInivte);
    }

    /**
     * copyToRealmOrUpdate replaces any stored object with the same primary key, so the latest
     * delay or apply call sets the next invite time.
     */
    private void storeTelegramId(int telegramId, long nextTimestamp) {
        final TelegramUserInviter telegramUserInviter = new TelegramUserInviter(telegramId, nextTimestamp);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(telegramUserInviter);
            }
        });
    }

    /**
     * Any exception while building or opening the intent is logged and swallowed, after the
     * analytics event has already been tracked.
     */
    public void contactShare(LaunchActivity activity, ShareEvent event) {
        LoggerImpl.info(TAG, "ON Contacts Button Click");
        AnalyticsUtil.track(event.platformContacts());

        //Showing android share intent
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, GetGems.referralCenter().getReferralString());

            ShareIntentHelper.getInstance(activity).openIntent(shareIntent);
        } catch (Exception e){
            FileLog.e("tmessages", e);
        }
    }

    /**
     * Tracks the event before the Facebook post starts and passes the activity's callback manager
     * to the helper.
     */
    public void facebookShare(LaunchActivity activity, ShareEvent event) {
        LoggerImpl.info(TAG, "ON Facebook Button Click");
        AnalyticsUtil.track(event.platformFacebook());

        //Showing fb share
        FacebookHelper.getInstance().postToFacebook(activity, activity.getCallbackManager());
    }

    public void twitterShare(Context context, ShareEvent event) {
        LoggerImpl.info(TAG, "ON Twitter Button Click");
        AnalyticsUtil.track(event.platformTwitter());


        //Showing twitter share
        context.startActivity(TwitterHelper.postToTwitter());

    }

    /**
     * Unlike the other share methods, this tracks nothing itself; the event is handed to the
     * contacts screen.
     */
    public void telegramShare(LaunchActivity activity, ShareToContactsEvent event) {
        activity.presentFragment(new GemsInviteContactsActivity(event));
    }

    /**
     * Called with no arguments, and possibly twice for one needToShowChatInvite call.
     */
    public interface NeedToShowChatInviteCallback {
        void onShow();
    }
}
