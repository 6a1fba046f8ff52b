/*
 * Keeps local user data: User and TelegramUserInviter records in the database, a few flags and
 * tokens in the "gem-shared" preferences, and an in-memory list of the Telegram ids of stored
 * users. The constructor fills that list from all stored users on an io thread, and saveGemUser
 * appends to it. Because of this, hasUserInfo answers without a query but can miss users until the
 * load finishes. storeReferral records a referrer's id in preferences, and
 * createHasReferralObservable and getLocalReferralInfo later read that id back.
 */
package org.mimerel.data.stores.caches;

import android.content.Context;
import android.text.TextUtils;

import io.swagger.client.model.ReferralStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mimerel.data.entities.TelegramUserInviter;
import org.mimerel.data.entities.User;
import org.mimerel.data.util.BaseSubscriber;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserCache extends BaseCache {

    private static final String TAG = BaseCache.class.getSimpleName();
    private static final String REFERRAL_GEMS_IGNORE_TOKEN = "refferal-gems-ignore_token";

    public static final String TOKEN_GCM_KEY = "token-gcm";

    /**
     * Synchronized because the constructor's io-thread load and saveGemUser can add to it while
     * hasUserInfo reads it.
     */
    private List<Integer> mUserTelegramIds = Collections.synchronizedList(new ArrayList<Integer>());

    public UserCache(Context context) {
        super(context, "gem-shared");

        User.getAll().flatMap(new Func1<List<User>, Observable<User>>() {
            @Override
            public Observable<User> call(List<User> users) {
                return Observable.from(users);
            }
        })
        .map(new Func1<User, Integer>() {
            @Override
            public Integer call(User user) {
                return Integer.valueOf(user.getTelegramId());
            }
        }).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                mUserTelegramIds.add(integer);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<Integer>(TAG));
    }

    public Observable<User> getGemUser(int telegramUserId) {
        return User.getUserByTelegramIdObservable(telegramUserId);
    }

    public boolean isGemUser(int telegramId) {
        return User.isUserExistsByTelegramId(telegramId);
    }

    public Observable<Long> getNextMinTimeToInviteTimestamp(int telegramId) {
        return TelegramUserInviter.findByTelegramId(telegramId).map(new Func1<TelegramUserInviter, Long>() {
            @Override
            public Long call(TelegramUserInviter user) {
                Long result = null;
                if (user != null) {
                    result = user.getNextMinTimeToInviteTimestamp();
                }

                return result;
            }
        });
    }

    public void saveTelegramInviter(TelegramUserInviter object) {
        store(object);
    }

    /**
     * Stamps every user with the current time before saving; isValidEntry later uses that stamp to
     * judge freshness. Returns the same users in a new list, in iteration order.
     */
    public List<User> saveGemUser(Collection<User> gemUsers) {
        for (User user : gemUsers) {
            user.setLastUpdateTimestamp(System.currentTimeMillis());
        }

        store(gemUsers);

        List<User> users = new ArrayList<>();
        for (User user : gemUsers) {
            mUserTelegramIds.add(Integer.valueOf(user.getTelegramId()));
            users.add(user);
        }

        return users;
    }

    /**
     * A user is valid only if it is stored with a nonzero update time at most one day old. If
     * saved at time t, it stays valid through t + 86,400,000 ms and becomes invalid one
     * millisecond later. A missing (null) user is invalid.
     */
    public Observable<Boolean> isValidEntry(Integer telegramUserId){
        return User.getUserByTelegramIdObservable(telegramUserId)
            .map(new Func1<User, Boolean>() {
                @Override
                public Boolean call(User user) {
                    Boolean valid;
                    if (user == null) {
                        valid = false;
                    } else {
                        long lastUpdateTimestamp = user.getLastUpdateTimestamp();
                        valid = lastUpdateTimestamp != 0 &&
                                (System.currentTimeMillis() - lastUpdateTimestamp) <= TimeUnit.DAYS.toMillis(1);
                    }

                    return valid;
                }
            });
    }

    /**
     * Checks only the in-memory id list, not the database; the boxed Integer is matched with
     * equals.
     */
    public boolean hasUserInfo(Integer id) {
        return mUserTelegramIds.contains(id);
    }

    public Observable<Boolean> doesUserHasBitcoinDepositAddress(int telegramUserId) {
        return User.getUserByTelegramIdObservable(telegramUserId)
            .map(new Func1<User, Boolean>() {
                @Override
                public Boolean call(User cachedUser) {
                    // False for a missing user, and for a user whose deposit address is null or
                    // empty.
                    return cachedUser != null && !TextUtils.isEmpty(cachedUser.getBtcDepositAddress());
                }
            });
    }

    @Override
    public void clear() {
        // Removes all User rows and the id list; preference values such as the referral id and the
        // GCM token are kept.
        User.removeAll();
        mUserTelegramIds.clear();
    }

    public void storeReferral(ReferralStat referralStat) {
        final String telegramUserId = referralStat.getTelegramUserId();
        // Only a nonempty, all-digit id is used: "12345" is saved as 12345, while "" or "12a" is
        // ignored entirely. A digit string beyond int range makes parseInt throw. The referrer is
        // added as a new User only if no user exists for that id.
        if (!TextUtils.isEmpty(telegramUserId) && TextUtils.isDigitsOnly(telegramUserId)) {
            int i = Integer.parseInt(telegramUserId);
            saveInt("referral-telegram-id", i);
            if (!User.isUserExistsByTelegramId(i)) {
                User user = User.newTelegramUser(referralStat.getTelegramUserId(), referralStat.getTelegramUsername());
                store(user);
            }
        }
    }

    public Observable<Boolean> createHasReferralObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // -1 means storeReferral never saved an id, so the answer is false without a
                // query. Otherwise the answer tells whether that referrer is stored as a User.
                int i = readInt("referral-telegram-id", -1);
                if (i == -1) {
                    subscriber.onNext(false);
                } else {
                    subscriber.onNext(User.isUserExistsByTelegramId(i));
                }

                subscriber.onCompleted();
            }
        });
    }

    public Observable<User> getLocalReferralInfo() {
        int i = readInt("referral-telegram-id", -1);
        return User.getUserByTelegramId(i);
    }

    public Observable<List<User>> getGemUsers() {
        return User.getAll();
    }

    public void ignoreReferralToken() {
        saveBoolean(REFERRAL_GEMS_IGNORE_TOKEN, true);
    }

    /**
     * The flag is read once when this method is called, not on each subscription; it is false
     * until ignoreReferralToken has run.
     */
    public Observable<Boolean> needToIgnoreReferralToken() {
        return Observable.just(readBoolean(REFERRAL_GEMS_IGNORE_TOKEN, false));
    }

    public String readGcmToken() {
        return readString(TOKEN_GCM_KEY, null);
    }

    public void saveGcmToken(String token) {
        saveString(TOKEN_GCM_KEY, token);
    }
}
