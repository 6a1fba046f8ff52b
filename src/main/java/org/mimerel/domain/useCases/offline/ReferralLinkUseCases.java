/*
 * Builds Branch short referral links for a user across channel and feature pairs, caches each one
 * in the gem-shared preferences under a key from getKey, and reads them back to build sharing
 * text. generateReferralUrl(context, user) runs the per-pair builder in a fixed sequence, starting
 * each request only after the previous link arrives, then clears the should-generate-new-links
 * flag so later calls emit nothing. The getters only read cached values, so they return null for
 * any pair not yet generated, and the text builders then pass that null into the resource format.
 */
package org.mimerel.domain.useCases.offline;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import org.mimerel.GetGemsLib;
import org.mimerel.IViralLinkSupplier;
import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Logger;
import org.mimerel.util.SharedPrefUtil;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class ReferralLinkUseCases {
    private static final String TAG = ReferralLinkUseCases.class.getSimpleName();
    /**
     * One preference file holds every cached link key and the regeneration flag.
     */
    private static final String SHARED_PREFERENCES = "gem-shared";

    /**
     * Builds viral sharing text by inserting the cached sticker or plus-gif link into the
     * ViralStickerText resource; the link is null until generateReferralUrl has stored it.
     */
    public static class ViralLinkSupplier implements IViralLinkSupplier {
        @Override
        public String getStickerViralLink(Context context) {
            return context.getString(R.string.ViralStickerText, getStickerReferralUrl(context));
        }

        @Override
        public String getPlusGifViralLink(Context context) {
            return context.getString(R.string.ViralStickerText, getPlusGifReferralUrl(context));
        }
    }
    /**
     * Generates (and saves) the referral links for the given app user for various platforms.
     * It will only generate the links if should-generate-new-links is set to true.
     * Returns the last generated link.
     */
    public static Observable<String> generateReferralUrl(final Context context, final UserObject appUser) {
        // shouldGenerateNewLinks reads the flag when this method is called, not on each
        // subscription, because Observable.just wraps a value that has already been computed.
        return shouldGenerateNewLinks(context)
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;
                    }
                }).flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        // Each later flatMap ignores the URL it receives and uses its arrival only
                        // as the signal to start the next request, so the nine links are generated
                        // one after another. An error at any step skips the remaining requests and
                        // the flag reset.
                        return generateReferralUrl(context, appUser, "telegram", "transaction");
                    }
                }).flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "telegram", "smart_stickers");
                    }
                }).flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "telegram", "plus_gif");
                    }
                })

                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "facebook", "invite");
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "twitter", "invite");
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "sms", "invite");
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "general", "invite");
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "telegram", "invite");
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return generateReferralUrl(context, appUser, "link_copy", "invite");
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        SharedPrefUtil.saveBoolean(context, SHARED_PREFERENCES,
                                "should-generate-new-links", false);
                    }
                });
    }

    /**
     * Requests one Branch short link tagged with build, version and OS and carrying the referrer's
     * gems id and username. It emits the URL once the URL is saved under getKey(feature, channel).
     * Exceptions thrown while building, for example by a null appUser, reach the subscriber
     * through onError.
     */
    public static Observable<String> generateReferralUrl(final Context context, final UserObject appUser, final String channel, final String feature) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(context)
                            .addTag(String.format("build:%s", GetGemsLib.getInstance().getVersionCode()))
                            .addTag(String.format("version:%s", GetGemsLib.getInstance().getVersionName()))
                            .addTag("os:android")
                            .setChannel(channel)
                            .setFeature(feature)
                            .setStage("installation")
                            .addParameters("referrer_gems_id", appUser.getGemsUserId())
                            .addParameters("referrer_gems_user_name", appUser.getUsername());

                    // The listener runs later. On success it stores the URL first and then emits
                    // the value read back from preferences, so subscribers get exactly what the
                    // getters will return. A Branch error becomes a RuntimeException carrying the
                    // error's message.
                    shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String referralUrl, BranchError error) {
                            if (error == null) {
                                SharedPrefUtil.saveString(context, SHARED_PREFERENCES,
                                        getKey(feature, channel), referralUrl);
                                Logger.info(TAG, "Generated Branch Referral Url %s = '%s'", getKey(feature, channel), referralUrl);

                                subscriber.onNext(getReferralUrl(context, feature, channel));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new RuntimeException(error.getMessage()));
                            }
                        }
                    });

                    // On every call, the Branch identity is set to the secured user id after the
                    // link request has already been started.
                    Branch branch = Branch.getInstance(context);
                    branch.setIdentity(SecuredPreference.getInstance().getUserId());
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        });
    }

    /**
     * Private counterpart of the public getters, keyed by the same feature and channel pair; it
     * returns null when nothing has been stored.
     */
    private static String getReferralUrl(Context context, String feature, String channel) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey(feature, channel),
                null);
    }

    /**
     * Each getter below reads one fixed pair; for example, this one reads the key
     * transaction_telegram_referral_url.
     */
    public static String getTransactionReferralUrl(Context context) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey("transaction", "telegram"),
                null);
    }

    public static String getSettingsReferralUrl(Context context) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey("invite", "link_copy"),
                null);
    }

    public static String getFacebookReferralUrl(Context context) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey("invite", "facebook"),
                null);
    }

    public static String getTwitterReferralUrl(Context context) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey("invite", "twitter"),
                null);
    }

    public static String getStickerReferralUrl(Context context) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey("smart_stickers", "telegram"),
                null);
    }

    public static String getPlusGifReferralUrl(Context context) {
        return SharedPrefUtil.readString(context, SHARED_PREFERENCES,
                getKey("plus_gif", "telegram"),
                null);
    }

    /**
     * The three invite strings share the InviteTextUrl resource and differ only in which channel's
     * invite link they insert.
     */
    public static String getInviteTelegramString(Context context) {
        return context.getString(R.string.InviteTextUrl, getReferralUrl(context, "invite", "telegram"));
    }

    public static String getInviteSmsString(Context context) {
        return context.getString(R.string.InviteTextUrl, getReferralUrl(context, "invite", "sms"));
    }

    public static String getInviteGeneralString(Context context) {
        return context.getString(R.string.InviteTextUrl, getReferralUrl(context, "invite", "general"));
    }

    /**
     * Feature comes first: getKey("invite", "sms") yields invite_sms_referral_url. Swapping the
     * arguments would read a key that is never written.
     */
    public static String getKey(String feature, String channel) {
        return String.format("%s_%s_referral_url", feature, channel);
    }

    /**
     * The flag defaults to true, so the first call on a fresh install generates links.
     */
    private static Observable<Boolean> shouldGenerateNewLinks(Context context) {
        return Observable.just(SharedPrefUtil.readBoolean(context, SHARED_PREFERENCES,
                "should-generate-new-links",
                true));
    }
}
