/*
 * Builds the fixed list of earn-gems bonuses, asks the server which of them can still be claimed,
 * and claims a bonus when it is clicked. updateBonuses refills mBonuses and then starts
 * decideVisibility, which marks each non-share bonus as available or issued from the server's
 * answer. Each click listener records an analytics event and forwards to the delegate. The daily,
 * Facebook-like and Twitter-follow listeners also call issueBonus, which sends the claim and
 * refreshes the wallet on success. A delegate set after updateBonuses misses the onSync call made
 * inside it.
 */
package org.mimerel.interactors;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.entities.bonus.AppRateBonus;
import org.mimerel.entities.bonus.BaseBonus;
import org.mimerel.entities.bonus.DailyGiveawayBonus;
import org.mimerel.entities.bonus.FacebookLikeBonus;
import org.mimerel.entities.bonus.ShareBonus;
import org.mimerel.entities.bonus.TwitterFollowBonus;
import org.mimerel.getgems.analytics.mixpanel.events.EarnGemsBonusEvent;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.LoggerImpl;
import org.telegram.messenger.R;

public class BonusInteractor {

    private static final String TAG = BonusInteractor.class.getSimpleName();

    private final GemRequestFactory mGemRequestFactory;
    private final WalletInteractor mWalletInteractor;

    private final Context mContext;

    /**
     * This is the same list object for the interactor's whole lifetime. getBonuses hands out this
     * reference, so callers see it cleared and refilled by each updateBonuses.
     */
    private List<BaseBonus> mBonuses = new ArrayList<>();

    /**
     * May stay null. Every notification checks for null, and clicks still track analytics and
     * issue bonuses without a delegate.
     */
    private Delegate mDelegate;

    
    /**
     * Receives sync progress and click events. For bonuses that are claimed, the click callback
     * runs before the claim request is sent.
     */
    public interface Delegate {
        void onSync();

        /**
         * Called if fetching the available bonuses failed.
         */

        void onSyncingError(String error);

        void onSyncingFinished();

        void onDailyBonusClick(BaseBonus bonus);

        void onFacebookLikeClick(BaseBonus bonus);

        void onTwitterFollowClick(BaseBonus bonus);

        void onRateGetGemsClick(BaseBonus bonus);

        void onInviteClick(BaseBonus bonus);

        void onInviteTelegramContactsClick(BaseBonus bonus);

        void onFacebookShareClick(BaseBonus bonus);

        void onTwitterShareClick(BaseBonus bonus);
    }



    public BonusInteractor(Context context, GemRequestFactory gemRequestFactory, WalletInteractor walletInteractor) {
        mGemRequestFactory = gemRequestFactory;
        mWalletInteractor  = walletInteractor;
        mContext = context;
    }

    /**
     * Rebuilds all eight bonuses from scratch, so any state held on the previous bonus objects is
     * discarded with them. Because of the clear, a second call adds no duplicates.
     */
    public void updateBonuses() {
        mBonuses.clear();

        mBonuses.add(
                new DailyGiveawayBonus(mContext).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().typeDaily());
                        if (mDelegate != null) {
                            mDelegate.onDailyBonusClick(bonus);
                        }
                        // Only the daily, Facebook-like and Twitter-follow listeners claim on
                        // click. The rate and share listeners below only track and notify.
                        issueBonus(bonus);
                    }
                })
        );
        mBonuses.add(
                new FacebookLikeBonus(mContext).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().typeFacebookLike());
                        if (mDelegate != null) {
                            mDelegate.onFacebookLikeClick(bonus);
                        }
                        issueBonus(bonus);
                    }
                })
        );
        mBonuses.add(
                new TwitterFollowBonus(mContext).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().typeTwitterFollow());
                        if (mDelegate != null) {
                            mDelegate.onTwitterFollowClick(bonus);
                        }
                        issueBonus(bonus);
                    }
                })
        );
        mBonuses.add(
                new AppRateBonus(mContext).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().rateApp());
                        if (mDelegate != null) {
                            mDelegate.onRateGetGemsClick(bonus);
                        }
                    }
                })
        );
        // The four share bonuses differ only in title and icon and all use the same description
        // text. decideVisibility skips them, so the server's list never changes their state.
        mBonuses.add(
                new ShareBonus(mContext, R.string.InviteFriends, R.string.GemsBonusWhenFriendSignsUp, R.drawable.ic_shop_invite).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().inviteContacts());
                        if (mDelegate != null) {
                            mDelegate.onInviteClick(bonus);
                        }
                    }
                })
        );
        mBonuses.add(
                new ShareBonus(mContext, R.string.GemsInviteTelegramContacts, R.string.GemsBonusWhenFriendSignsUp, R.drawable.ic_shop_telegram).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().inviteTelegram());
                        if (mDelegate != null) {
                            mDelegate.onInviteTelegramContactsClick(bonus);
                        }
                    }
                })
        );
        mBonuses.add(
                new ShareBonus(mContext, R.string.GemsShareOnFacebook, R.string.GemsBonusWhenFriendSignsUp, R.drawable.ic_shop_facebook).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().inviteFacebook());
                        if (mDelegate != null) {
                            mDelegate.onFacebookShareClick(bonus);
                        }
                    }
                })
        );
        mBonuses.add(
                new ShareBonus(mContext, R.string.GemsShareOnTwitter, R.string.GemsBonusWhenFriendSignsUp, R.drawable.ic_shop_twitter).setOnClickListener(new BaseBonus.OnClickListener() {
                    @Override
                    public void onClick(BaseBonus bonus) {
                        AnalyticsUtil.track(new EarnGemsBonusEvent().inviteTwitter());
                        if (mDelegate != null) {
                            mDelegate.onTwitterShareClick(bonus);
                        }
                    }
                })
        );

        // Runs last so the server's answer is applied to the bonuses just added. It also fires
        // onSync before returning.
        decideVisibility();
    }

    /**
     * Marks the bonus issued before the request goes out, so a second click while the request is
     * pending returns at the first check and sends nothing. On success the wallet's gem details
     * are refreshed; on failure only the error is logged.
     */
    public void issueBonus(BaseBonus baseBonus) {
        if (baseBonus.isIssued()) return;

        baseBonus.setIssued();
        mGemRequestFactory.createIssueBonus(baseBonus)
                .execute(new GemRequest.Callback<GemRequest.IssueBonus>() {
                    @Override
                    public void onSuccess(final GemRequest.IssueBonus response) {
                        mWalletInteractor.refreshGemsDetails();
                    }
                    @Override
                    public void onFailure(final GemRequest.IssueBonus response) {
                        LoggerImpl.error(TAG, response.getError());
                    }
                });
    }

    /**
     * Returns the live list, not a copy, so changing it changes what decideVisibility iterates
     * over.
     */
    public List<BaseBonus> getBonuses() {
        return mBonuses;
    }

    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Asks the server for the bonus types that can still be claimed. Example: if the reply holds
     * only the daily bonus's type, the daily bonus stays available and the Facebook-like,
     * Twitter-follow and app-rate bonuses are marked issued, while the share bonuses keep their
     * constructed state.
     */
    private void decideVisibility() {
        notifyUpdating();
        mGemRequestFactory.createGetAvailableBonuses()
                .execute(new GemRequest.Callback<GemRequest.GetAvailableBonuses>() {
                    @Override
                    public void onSuccess(final GemRequest.GetAvailableBonuses response) {
                        LoggerImpl.info(TAG, "Available bonuses: %s", response.getTypes());
                        List<String> typeAvailable = response.getTypes();

                        for (BaseBonus item: mBonuses) {
                            if (item instanceof ShareBonus) continue;

                            // A type missing from the reply is treated as already claimed:
                            // setIssued is called rather than hiding the bonus.
                            if (typeAvailable.contains(item.getType())) {
                                item.setAvailable();
                            } else {
                                item.setIssued();
                            }
                        }

                        // Passing null selects the success callback.
                        notifyUpdatingFinished(null);
                    }
                    @Override
                    public void onFailure(final GemRequest.GetAvailableBonuses response) {
                        LoggerImpl.error(TAG, response.getError());
                        // If getError() returns null here, notifyUpdatingFinished reports
                        // onSyncingFinished instead of an error.
                        notifyUpdatingFinished(response.getError());
                    }
                });
    }

    private void notifyUpdating() {
        if (mDelegate != null) {
            mDelegate.onSync();
        }
    }

    /**
     * A non-null error selects onSyncingError and null selects onSyncingFinished. Nothing is
     * reported when there is no delegate.
     */
    private void notifyUpdatingFinished(String error) {
        if (error != null) {
            if (mDelegate != null) {
                mDelegate.onSyncingError(error);
            }
        } else {
            if (mDelegate != null) {
                mDelegate.onSyncingFinished();
            }
        }
    }


}
