/*
 * Keeps one in-memory list of five bonus kinds, refreshes their availability from the server,
 * issues bonuses and broadcasts each refresh through a subject. The constructor marks every bonus
 * issued, enables only the two daily ones, and sets the app-rate no-dialog flag.
 * getAvailableBonuses makes each bonus the server reports available and enabled, and clears that
 * flag when the app-rate bonus is among them. Subscribers of getAvailableBonusesList get the
 * shared list after each refresh, whether it succeeded or failed. A PublishSubject does not
 * replay, so they must subscribe before the refresh.
 */
package org.mimerel.data.stores;

import android.content.Context;

import io.swagger.client.model.AvaliableBonus;
import io.swagger.client.model.Success;

import java.util.List;

import org.mimerel.data.net.IGemsApi;
import org.mimerel.data.stores.caches.RewardCache;
import org.mimerel.presentation.ui.bonus.AppRateBonus;
import org.mimerel.presentation.ui.bonus.Bonus;
import org.mimerel.presentation.ui.bonus.BonusList;
import org.mimerel.presentation.ui.bonus.DailyAirdropBonus;
import org.mimerel.presentation.ui.bonus.DailyGiveawayBonus;
import org.mimerel.presentation.ui.bonus.FacebookLikeBonus;
import org.mimerel.presentation.ui.bonus.TwitterFollowBonus;
import org.mimerel.presentation.ui.bonus.strategy.DailyStrategy;
import org.mimerel.presentation.ui.bonus.strategy.OneTimeStrategy;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class RewardDataStore extends BaseDataStore<RewardCache> {

    /**
     * Named booleans that make the createBonus calls readable. ISSUED is also the value issueBonus
     * emits.
     */
    private static final boolean DISABLED = false;
    private static final boolean ENABLED = true;
    private static final boolean NOT_ISSUED = false;
    private static final boolean ISSUED = true;
    /**
     * Carries no data. Each signal means that mBonuses has been refreshed.
     */
    private PublishSubject<Void> mPublishSubject;

    private final IGemsApi mGemsApi;
    /**
     * The same instance is changed in place and emitted every time, so holders of an earlier
     * emission see later updates.
     */
    private BonusList mBonuses;
    private final OneTimeStrategy mOneTimeBonusStrategy;
    private final DailyStrategy mDailyBonusStrategy;

    public RewardDataStore(IGemsApi gemsApi, RewardCache rewardCache) {
        super(rewardCache);
        mBonuses = new BonusList();
        mPublishSubject = PublishSubject.create();
        mGemsApi = gemsApi;

        final Context context = rewardCache.getContext();
        // One daily strategy is shared by both daily bonuses, and one one-time strategy by the
        // three one-time bonuses. All of them use the cache's context.
        mDailyBonusStrategy = new DailyStrategy(context);
        mOneTimeBonusStrategy = new OneTimeStrategy(context);

        mBonuses.add(createBonus(Bonus.Types.DAILY_GIVEAWAY, ISSUED, ENABLED));
        mBonuses.add(createBonus(Bonus.Types.DAILY_AIRDROP, ISSUED, ENABLED));
        mBonuses.add(createBonus(Bonus.Types.FACEBOOK_LIKE, ISSUED, DISABLED));
        mBonuses.add(createBonus(Bonus.Types.TWITTER_FOLLOW, ISSUED, DISABLED));
        mBonuses.add(createBonus(Bonus.Types.APP_RATE, ISSUED, DISABLED));
        // The default is true. It becomes false only when the server reports the app-rate bonus as
        // available.
        mCache.saveBoolean("gem-shared-app-rate","force-no-dialog", true);
    }

    /**
     * Marks the bonuses reported by the server as available and notifies the listeners.
     *
     * @return the known bonuses
     */
    public Observable<BonusList> getAvailableBonuses() {
        return mGemsApi.getAvailableBonuses()
                .flatMap(new Func1<List<AvaliableBonus>, Observable<AvaliableBonus>>() {
                    @Override
                    public Observable<AvaliableBonus> call(List<AvaliableBonus> avaliableBonuses) {
                        return Observable.from(avaliableBonuses);
                    }
                })
                .flatMap(new Func1<AvaliableBonus, Observable<Bonus>>() {
                    @Override
                    public Observable<Bonus> call(AvaliableBonus avaliableBonus) {
                        final String type = avaliableBonus.getTxType();
                        // Looks the bonus up by the server's transaction type. Unknown types give
                        // null, which is passed on and dropped by the next filter.
                        Bonus bonus = mBonuses.getByType(type);

                        if (bonus != null) {
                            // Any fractional part of the server amount is discarded by longValue.
                            final long amount = avaliableBonus.getAmount().longValue();
                            bonus.setAvailable();
                            bonus.setValue(amount);
                            bonus.setEnabled(ENABLED);

                            if (bonus.isType(Bonus.Types.APP_RATE)) {
                                mCache.saveBoolean("gem-shared-app-rate", "force-no-dialog", false);
                            }
                        }

                        return Observable.just(bonus);
                    }
                })
                .filter(new Func1<Bonus, Boolean>() {
                    @Override
                    public Boolean call(Bonus bonus) {
                        return bonus != null;
                    }
                })
                .toList()
                .flatMap(new Func1<List<Bonus>, Observable<BonusList>>() {
                    @Override
                    public Observable<BonusList> call(List<Bonus> bonuses) {
                        return Observable.just(mBonuses);
                    }
                })
                .doOnNext(new Action1<BonusList>() {
                    @Override
                    public void call(BonusList bonuses) {
                        // A null value is the only value a Void subject can carry. It wakes
                        // getAvailableBonusesList subscribers.
                        mPublishSubject.onNext(null);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Listeners are told on failure too, so they can redraw with the current
                        // state. The error itself still reaches the caller of getAvailableBonuses.
                        mPublishSubject.onNext(null);
                    }
                });
    }

    private Bonus createBonus(Bonus.Types type, boolean isIssued, boolean enabled) {
        Bonus bonus = null;
        // Handles the five types the constructor passes in.
        switch (type) {
            case DAILY_GIVEAWAY: bonus = new DailyGiveawayBonus(mDailyBonusStrategy); break;
            case DAILY_AIRDROP: bonus = new DailyAirdropBonus(mDailyBonusStrategy); break;
            case FACEBOOK_LIKE: bonus = new FacebookLikeBonus(mOneTimeBonusStrategy); break;
            case TWITTER_FOLLOW: bonus = new TwitterFollowBonus(mOneTimeBonusStrategy); break;
            case APP_RATE: bonus = new AppRateBonus(mOneTimeBonusStrategy); break;
        }

        bonus.setIssued(isIssued);
        bonus.setEnabled(enabled);

        return bonus;
    }

    public Observable<Boolean> issueBonus(final Bonus bonus) {
        // Sends the bonus type name to the server. On success it emits ISSUED, or true, without
        // changing the bonus. On failure the bonus is made available again before the error goes
        // on to the caller.
        return mGemsApi.issueBonus(bonus.getType().getTypeName())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        bonus.setAvailable();
                    }
                })
                .flatMap(new Func1<Success, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Success success) {
                        return Observable.just(ISSUED);
                    }
                });
    }

    /**
     * Emits the bonuses each time they are refreshed.
     */
    public Observable<BonusList> getAvailableBonusesList() {
        // Each refresh signal becomes an inner observable that emits the current mBonuses. The
        // inner observable never calls onCompleted.
        return mPublishSubject.asObservable()
                .flatMap(new Func1<Void, Observable<BonusList>>() {
                    @Override
                    public Observable<BonusList> call(Void aVoid) {
                        return Observable.create(new Observable.OnSubscribe<BonusList>() {
                            @Override
                            public void call(Subscriber<? super BonusList> subscriber) {
                                subscriber.onNext(mBonuses);
                            }
                        });
                    }
                });
    }

}
