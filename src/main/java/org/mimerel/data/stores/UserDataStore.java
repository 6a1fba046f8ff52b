/*
 * Answers user-related questions by combining a local UserCache with the remote IGemsApi, exposing
 * most results as RxJava Observables. Remote lookups, such as per-user gem data, the referral
 * inviter and referral statistics, are turned into User entities, and most of them are written
 * back to the cache so later reads can come from it. The cache also holds per-user timestamps that
 * gate a chat invite banner, a flag that stops further inviter submissions, and the last reported
 * GCM token so an unchanged token is not sent again.
 */
package org.mimerel.data.stores;

import android.text.TextUtils;

import io.swagger.client.model.ReferralStat;
import io.swagger.client.model.ReferralStats;
import io.swagger.client.model.Success;
import io.swagger.client.model.UserGemsId;
import io.swagger.client.model.UserGemsIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.mimerel.GetGemsLib;
import org.mimerel.IUserCenter;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.TelegramUserInviter;
import org.mimerel.data.entities.User;
import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.UserCache;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Gets mCache from BaseDataStore through the constructor's super call and answers IUserCenter's
 * user queries mostly by delegating to that cache.
 */
public class UserDataStore extends BaseDataStore<UserCache> implements IUserCenter {

    private static final String TAG = UserDataStore.class.getSimpleName();
    /**
     * Used for every network call in this class and set once in the constructor.
     */
    private final IGemsApi mGemsApi;

    public UserDataStore(IGemsApi gemsApi, UserCache userCache) {
        super(userCache);
        mGemsApi = gemsApi;
    }

    @Override
    public boolean isGemUser(int telegramId) {
        return mCache.isGemUser(telegramId);
    }

    @Override
    public boolean isAppUser(int telegramId) {
        // Reads the app user's telegram id from GetGemsLib's settings on every call rather than
        // keeping a copy, so the answer follows the current settings.
        return GetGemsLib.getInstance().getSettingsHelper().getAppUser().getTelegramId() == telegramId;
    }

    @Override
    public Observable<Boolean> doesUserHasBitcoinDepositAddress(int telegramId) {
        return mCache.doesUserHasBitcoinDepositAddress(telegramId);
    }

    /**
     * Builds a gem user from one server record and copies both deposit addresses; getUsersGemData
     * applies it to each returned record.
     */
    private User transform(final UserGemsId record) {
        User user = User.newGemUser(record.getTelegramUserId(), record.getUserId(), record.getUsername());

        user.setBtcDepositAddress(record.getBtcAddress());
        user.setGemDepositAddress(record.getGemAddress());
        return user;
    }

    public Observable<Boolean> needToShowChatInvite(final UserObject user) {
        final int id = user.getTelegramId();
        return needToShowInviteBanner(id).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(final Boolean showInviteBanner) {
                // Integer division excludes a whole block of ids: 333045 / 1000 = 333, so every id
                // from 333000 to 333999 is rejected, as is exactly 777000. Bots and known gem
                // users are rejected too, and the banner timer from needToShowInviteBanner must
                // also allow it.
                return !user.isBot()
                        && id / 1000 != 333
                        && id != 777000
                        && !isGemUser(id)
                        && showInviteBanner;
            }
        });
    }

    /**
     * Emits true when no next-allowed time is stored for the user, or when the stored time is at
     * or before the current time.
     */
    private Observable<Boolean> needToShowInviteBanner(final int userId) {
        return mCache.getNextMinTimeToInviteTimestamp(userId)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long timeStamp) {
                        return timeStamp == null || timeStamp <= (new Date().getTime());
                    }
                });
    }

    public void delayChatInvite(int telegramId) {
        long currentTime = new Date().getTime();
        // TimeUnit.DAYS.toMillis(3) is 259,200,000 ms, so the banner stays hidden for three days
        // from now.
        long nextInivte = currentTime +
                TimeUnit.DAYS.toMillis(3);
        storeTelegramId(telegramId, nextInivte);
    }

    public void applyChatInvite(int telegramId) {
        long currentTime = new Date().getTime();
        // TimeUnit.DAYS.toMillis(183) is 15,811,200,000 ms, which exceeds the int range; the sum
        // is computed in long.
        long nextInivte = currentTime +
                TimeUnit.DAYS.toMillis(183);
        storeTelegramId(telegramId, nextInivte);
    }

    private void storeTelegramId(int telegramId, long timeStamp) {
        mCache.saveTelegramInviter(new TelegramUserInviter(telegramId, timeStamp));
    }

    /**
     * Emits at most one list. Ids whose cache entry is still valid are skipped unless force is
     * true, and the rest are sent as strings in one API call. If no id needs fetching, or the
     * server returns no records, the Observable completes without emitting and nothing is saved.
     */
    public Observable<List<User>> getUsersGemData(final List<Integer> userIds, final boolean force) {
        return Observable.just(userIds)
                .flatMap(new Func1<List<Integer>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(List<Integer> integers) {
                        return Observable.from(integers);
                    }
                })
                .flatMap(new Func1<Integer, Observable<String>>() {
                    @Override
                    public Observable<String> call(final Integer integer) {
                        // Example: with force false, id 5 valid and id 7 invalid, only "7" passes;
                        // with force true both pass.
                        return mCache.isValidEntry(integer)
                                .filter(new Func1<Boolean, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean valid) {
                                        return !valid || force;
                                    }
                                })
                                .map(new Func1<Boolean, String>() {
                                    @Override
                                    public String call(Boolean aBoolean) {
                                        return String.valueOf(integer);
                                    }
                                });
                    }
                })
                .toList()
                .filter(new Func1<List<String>, Boolean>() {
                    @Override
                    public Boolean call(List<String> strings) {
                        return !strings.isEmpty();
                    }
                })
                .flatMap(new Func1<List<String>, Observable<UserGemsIds>>() {
                    @Override
                    public Observable<UserGemsIds> call(List<String> telegramUserIds) {
                        return telegramUserIds.isEmpty() ? Observable.just(new UserGemsIds())
                                : mGemsApi.getUsersData(telegramUserIds);
                    }
                })
                .filter(new Func1<UserGemsIds, Boolean>() {
                    // A null or empty record list ends the stream, so the placeholder users built
                    // below are not created in that case either.
                    @Override
                    public Boolean call(UserGemsIds userGemsIds) {
                        return userGemsIds.getRecords() != null && !userGemsIds.getRecords().isEmpty();
                    }
                })
                .flatMap(new Func1<UserGemsIds, Observable<UserGemsId>>() {
                    @Override
                    public Observable<UserGemsId> call(UserGemsIds userGemsIds) {
                        return Observable.from(userGemsIds.getRecords());
                    }
                })
                .flatMap(new Func1<UserGemsId, Observable<User>>() {
                    @Override
                    public Observable<User> call(final UserGemsId userGemsId) {
                        return Observable.just(transform(userGemsId));
                    }
                })
                .toList()
                .flatMap(new Func1<List<User>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<User> users) {
                        Set<User> allUsers = new HashSet<>();
                        // Holds telegram ids as strings, so the requested Integer ids are compared
                        // through String.valueOf.
                        List<String> indexes = new ArrayList<>();

                        for (User user : users) {
                            allUsers.add(user);
                            indexes.add(user.getTelegramId());
                        }

                        // A requested id gets a telegram-only placeholder only when the server
                        // returned no record for it and the cache has no info on it. Example: ids
                        // 5 and 7 are requested, only 7 comes back, and the cache lacks 5, so a
                        // placeholder for "5" is added.
                        for (Integer userId : userIds) {
                            if (!indexes.contains(String.valueOf(userId))
                                    && !mCache.hasUserInfo(userId)) {
                                allUsers.add(User.newTelegrmUser(String.valueOf(userId)));
                            }
                        }

                        // The cache write happens when this step runs on subscription, and the
                        // emitted list is whatever saveGemUser returns.
                        return Observable.just(mCache.saveGemUser(allUsers));
                    }
                });
    }

    /**
     * Forces a refetch of every id, then discards the fetched list and reads each id back from the
     * cache, dropping nulls and keying the map by telegram id string. If the fetch emits nothing,
     * the later steps never run and the resulting map is empty.
     */
    public Observable<Map<String, User>> getBitcoinUserData(final List<Integer> telegramIds) {
        Logger.info(TAG, "getBitcoinUserData");
        return getUsersGemData(telegramIds, true)
                 .flatMap(new Func1<List<User>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(List<User> users) {
                        return Observable.from(telegramIds);
                    }
                })
                .flatMap(new Func1<Integer, Observable<User>>() {
                    @Override
                    public Observable<User> call(Integer integer) {
                        return mCache.getGemUser(integer);
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return user != null;
                    }
                })
                .toMap(new Func1<User, String>() {
                    @Override
                    public String call(User user) {
                        return user.getTelegramId();
                    }
                });
    }

    public Observable<User> getReferralInfo() {
        // Continues only when the cache reports that no referral is stored; otherwise the
        // Observable completes without emitting.
        return mCache.createHasReferralObservable()
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return !aBoolean;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<ReferralStat>>() {
                    @Override
                    public Observable<ReferralStat> call(Boolean aBoolean) {
                        return mGemsApi.getInviter();
                    }
                })
                .filter(new Func1<ReferralStat, Boolean>() {
                    @Override
                    public Boolean call(ReferralStat referralStat) {
                        // A server response without a telegram id is dropped and never stored.
                        return !TextUtils.isEmpty(referralStat.getTelegramUserId());
                    }
                })
                .doOnNext(new Action1<ReferralStat>() {
                    @Override
                    public void call(ReferralStat referralStat) {
                        // The referral is stored before the read below, so getLocalReferralInfo
                        // returns the newly stored inviter; the emitted User comes from the cache,
                        // not from the API response.
                        UserDataStore.this.mCache.storeReferral(referralStat);
                    }
                })
                .flatMap(new Func1<ReferralStat, Observable<User>>() {
                    @Override
                    public Observable<User> call(ReferralStat referralStat) {
                        return mCache.getLocalReferralInfo();
                    }
                });
    }

    public Observable<User> getLocalReferralInfo() {
        return mCache.getLocalReferralInfo();
    }

    /**
     * Emits one User per invitee that has a telegram id; nothing here is cached.
     */
    public Observable<User> getReferralStats() {
        return mGemsApi.getReferralStatistics()
                .flatMap(new Func1<ReferralStats, Observable<ReferralStat>>() {
                    @Override
                    public Observable<ReferralStat> call(ReferralStats referralStats) {
                        return Observable.from(referralStats.getInvitees());
                    }
                })
                .filter(new Func1<ReferralStat, Boolean>() {
                    @Override
                    public Boolean call(ReferralStat referralStat) {
                        return !TextUtils.isEmpty(referralStat.getTelegramUserId());
                    }
                })
                .map(new Func1<ReferralStat, User>() {
                    @Override
                    public User call(ReferralStat referral) {
                        return User.newTelegramUser(referral.getTelegramUserId(),
                                referral.getTelegramUsername());
                    }
                });
    }

    /**
     * Collects every cached gem user that has a telegram id and reports isGemUser, as one list
     * that may be empty.
     */
    public Observable<List<User>> getInviterCandidates() {
        return mCache.getGemUsers()
                .flatMap(new Func1<List<User>, Observable<User>>() {
                    @Override
                    public Observable<User> call(List<User> users) {
                        return Observable.from(users);
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return !TextUtils.isEmpty(user.getTelegramId()) && user.isGemUser();
                    }
                })
                .toList();
    }

    /**
     * Skips the API call entirely when the cache's ignore flag is set. On success it emits the
     * same user passed in, after the side effects in doOnNext.
     */
    public Observable<User> setInviter(final User user) {
        return mCache.needToIgnoreReferralToken()
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return !aBoolean;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Success>>() {
                    @Override
                    public Observable<Success> call(Boolean aBoolean) {
                        return mGemsApi.setInviter(user.gemsUserId);
                    }
                })
                .map(new Func1<Success, User>() {
                    @Override
                    public User call(Success success) {
                        return user;
                    }
                })
                .doOnError(new RxJavaUtil.OnError() {
                    @Override
                    public void onError(RxJavaUtil.InternalError error) {
                        // A server refusal with the text "INVITER_ALREADY_SET" also sets the
                        // ignore flag, so later calls skip the API. Other errors pass through
                        // without changing the flag.
                        if ("INVITER_ALREADY_SET".equals(error.getReadableText())) {
                            mCache.ignoreReferralToken();
                        }
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .doOnNext(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // Runs only after a successful API call. It records the user as the local
                        // referral and sets the ignore flag, so getReferralInfo and setInviter do
                        // no further work afterwards.
                        Analytics.track(new BaseEvent("reward_inviter")
                                .put("name", user.username)
                                .put("gemsId", user.gemsUserId));

                        final ReferralStat referralStat = new ReferralStat();
                        referralStat.setTelegramUserId(user.getTelegramId());
                        referralStat.setTelegramUsername(user.getTelegramUsername());
                        mCache.storeReferral(referralStat);
                        mCache.ignoreReferralToken();
                    }
                });
    }

    /**
     * Sends the token only when it is non-empty and differs from the last saved one. The token is
     * saved only after the API emits, so a failed call leaves the old value and the next call
     * tries again.
     */
    public Observable<?> setGcmToken(final String token) {
        return Observable.just(token)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        String lastReportedToken = mCache.readGcmToken();
                        // The null check lets a null token count as not the same, and a null saved
                        // token makes equals return false.
                        boolean sameAsOlderToken = (token != null && token.equals(lastReportedToken));
                        return !TextUtils.isEmpty(token) && !sameAsOlderToken;
                    }
                })
                .flatMap(new Func1<String, Observable<?>>() {
                    @Override
                    public Observable<?> call(String s) {
                        return mGemsApi.setGcmToken(token);
                    }
                })
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mCache.saveGcmToken(token);
                    }
                });
    }
}
