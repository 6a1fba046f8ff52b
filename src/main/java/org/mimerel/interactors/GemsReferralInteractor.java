/*
 * Manages the referral flow for the current gems user. It asks Branch for a short referral link
 * and keeps it in memory and in the "gem-shared" preferences. It stores the referrer's name and id
 * taken from Branch's first referring params, and reports that referrer to the server through
 * setInviter until the report succeeds or the server says an inviter is already set. It also
 * fetches referral statistics, turning the server's invitees array into deduplicated name and user
 * lists held in fields, and sends the invite text as messages to chosen users. Network results
 * arrive through callbacks, so the fields change only after those callbacks run.
 */
package org.mimerel.interactors;

import android.content.Context;
import android.text.TextUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mimerel.api.GemsJsonHelpers;
import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.getgems.R;
import org.mimerel.getgems.analytics.mixpanel.events.ReferalBranchEvent;
import org.mimerel.getgems.analytics.mixpanel.events.RewardInviterEvent;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.android.LocaleController;
import org.telegram.android.MessagesController;
import org.telegram.android.SendMessagesHelper;
import org.telegram.messenger.TLRPC;

public class GemsReferralInteractor {

    /**
     * Preference key of the flag that, once true, makes notifyReferralTokenToServer do nothing;
     * nothing in this class sets it back to false.
     */
    private static final String REFERRAL_GEMS_IGNORE_TOKEN = "refferal-gems-ignore_token";
    /**
     * Keys under which setReferrerToken stores the referrer's id and name; getReferrerDetails
     * reads both back.
     */
    private static final String REFERRAL_GEMS_USER_ID = "refferal-gems-user-id";
    private static final String REFERRAL_GEMS_USER_NAME = "refferal-gems-user-name";
    private static final String REFERRAL_URL_KEY = "referral_url";
    private static final String TAG = GemsReferralInteractor.class.getSimpleName();

    private final GemsInviterInteractor mGemsInviterInteractor;
    private Context mContext;
    private final GemRequestFactory mGemRequestFactory;

    /**
     * Cached referral link; null until getReferralUrl loads it from preferences or the Branch
     * listener sets it.
     */
    private String referralUrl;
    /**
     * Filled by createUserFromJsonArray, which clears and refills these same list objects; the
     * getters and the stats callback hand out these instances, so holders see each later refresh.
     */
    private List<TLRPC.User> latestInviteesUsers = new ArrayList<>();
    private List<String> latestInviteesNames = new ArrayList<>();
    /**
     * Airdrop count kept as the string the server sent; notifyReferralStats turns it into an int.
     */
    private String latestGemsAirdroppedCount;

    public GemsReferralInteractor(Context context, GemRequestFactory GemRequestFactory, GemsInviterInteractor inviterInteractor) {
        mContext = context;
        mGemRequestFactory = GemRequestFactory;
        mGemsInviterInteractor = inviterInteractor;
    }

    /**
     * Goes through getReferralUrl, so a link saved by an earlier run counts even before the field
     * is set.
     */
    public boolean hasReferralUrl() {
        return getReferralUrl() != null;
    }

    /**
     * Asks Branch for a short link only when no link is cached or stored. The link arrives later
     * in onLinkCreate, so this returns before referralUrl is set, and calls made before the
     * listener runs each start a request.
     */
    public void generateReferralUrl() {
        if (!hasReferralUrl()) {
            JSONObject params = new JSONObject();
            // A JSONException here is swallowed, so the link may carry fewer params.
            try {
                params.put("referrer_gems_id", GemsUserConfig.getGemUserId());
                params.put("referrer_gems_user_name", GemsUserConfig.getGemUsername());
            } catch (JSONException ignored) {
            }
            // Tags carry the build and version values written here plus the OS.
            ArrayList<String> tags = new ArrayList<>();
            tags.add(String.format("build:%s", 473));
            tags.add(String.format("version:%s", "2.4.1.1"));
            tags.add("os:android");
            Branch branch = Branch.getInstance(mContext);
            branch.getShortUrl(null, tags, "global", "referral", "installation", params, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // Only a successful result is cached and saved; on error nothing is stored, so
                    // the next generateReferralUrl call tries again.
                    if (error == null) {
                        referralUrl = url;
                        SharedPrefUtil.saveString(mContext, "gem-shared", REFERRAL_URL_KEY, referralUrl);
                        LoggerImpl.info(TAG, "Generated Referral Url %s", referralUrl);
                        LoggerImpl.setString("referral-url", referralUrl);
                    } else {
                        LoggerImpl.error(TAG, error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Loads the link from preferences the first time it is needed; stays null while none was
     * saved.
     */
    public String getReferralUrl() {
        if (referralUrl == null) {
            referralUrl = SharedPrefUtil.readString(mContext, "gem-shared", REFERRAL_URL_KEY, null);
        }
        return referralUrl;
    }

    public String getReferralString() {
        return LocaleController.formatString("InviteTextUrl", R.string.InviteTextUrl, getReferralUrl());
    }

    /**
     * Passing nulls, as clearToken does, stores null under both keys.
     */
    public void setReferrerToken(String username, String userId) {
        SharedPrefUtil.saveString(mContext, "gem-shared", REFERRAL_GEMS_USER_NAME, username);
        SharedPrefUtil.saveString(mContext, "gem-shared", REFERRAL_GEMS_USER_ID, userId);
    }

    /**
     * Runs synchronously: the callback fires at most once, and only when both stored values are
     * non-empty and a callback was given; otherwise nothing is called and no error is reported.
     */
    public void getReferrerDetails(OnGetReferrerDetailsCallback callback) {
        final String referralUsername = SharedPrefUtil.readString(mContext, "gem-shared", REFERRAL_GEMS_USER_NAME, null);
        final String referralGemsUserId = SharedPrefUtil.readString(mContext, "gem-shared", REFERRAL_GEMS_USER_ID, null);

        if (!TextUtils.isEmpty(referralUsername) && !TextUtils.isEmpty(referralGemsUserId) && callback != null) {
            callback.onGemDetails(referralUsername, referralGemsUserId);
        }
    }

    public void ignoreReferralToken() {
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", REFERRAL_GEMS_IGNORE_TOKEN, true);
    }

    public boolean needToIgnoreReferralToken() {
        return SharedPrefUtil.readBoolean(mContext, "gem-shared", REFERRAL_GEMS_IGNORE_TOKEN, false);
    }

    public void clearToken() {
        setReferrerToken(null, null);
    }

    /**
     * Stops at once if the ignore flag is set. Otherwise it first overwrites the stored token from
     * Branch's first referring params, then reports the inviter. Success clears the token and sets
     * the ignore flag, so the report is not sent again. INVITER_ALREADY_SET sets the ignore flag. Any other failure keeps
     * the token, so a later call retries.
     */
    public void notifyReferralTokenToServer(Context context, final String gemsUserId, final String deviceAuth) {
        if (!needToIgnoreReferralToken()) {
            final Branch branch = Branch.getInstance(context);
            // If Branch returns params without the referrer keys, null is stored for both,
            // replacing any token saved earlier, and getReferrerDetails then skips the report.
            setBranchReferringParams(branch.getFirstReferringParams());
            getReferrerDetails(new OnGetReferrerDetailsCallback() {
                @Override
                public void onGemDetails(final String referralUsername, final String referralGemsUserId) {
                    if (!TextUtils.isEmpty(referralGemsUserId)) {
                        setInviter(gemsUserId, deviceAuth, referralGemsUserId, new SetInviterCallback() {
                            @Override
                            public void onSuccess() {
                                LoggerImpl.info(TAG, "Inivter was set to %s", referralUsername);
                                AnalyticsUtil.track(new RewardInviterEvent().name(referralUsername).gemsId(referralGemsUserId));
                                clearToken();
                                ignoreReferralToken();
                            }

                            @Override
                            public void onFailure(String error) {
                                LoggerImpl.error(TAG, "Set Inviter failed '%s'", error);
                                if ("INVITER_ALREADY_SET".equals(error)) {
                                    ignoreReferralToken();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends the inviter request built by the request factory and maps its outcome to
     * SetInviterCallback; on failure the request's error string is passed on, which
     * notifyReferralTokenToServer compares with INVITER_ALREADY_SET.
     */
    private void setInviter(String gemsUserId, String deviceAuth, final String inviterGemsUserId, final SetInviterCallback callback) {
        LoggerImpl.info(TAG, "Calling setInviter");
        mGemRequestFactory.createInviterRequest(gemsUserId, deviceAuth, inviterGemsUserId).execute(new GemRequest.Callback<GemRequest.Inviter>() {
            @Override
            public void onSuccess(GemRequest.Inviter gemRequest) {
                LoggerImpl.info(TAG, "Set Inviter Successful");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(GemRequest.Inviter gemRequest) {
                if (callback != null) {
                    callback.onFailure(gemRequest.getError());
                }
            }
        });
    }

    /**
     * Copies referrer id and name from Branch params into preferences; a null params object
     * changes nothing.
     */
    public void setBranchReferringParams(JSONObject referringParams) {

        if (referringParams != null) {
            LoggerImpl.json(TAG, referringParams);

            // optString with a null fallback yields null for a missing key, so absent fields are
            // stored as null.
            final String referralGemsUserId = referringParams.optString("referrer_gems_id", null);
            final String referralUsername = referringParams.optString("referrer_gems_user_name", null);
            setReferrerToken(referralUsername, referralGemsUserId);

            // Tracked for every non-null params object, even when both values are null.
            AnalyticsUtil.track(new ReferalBranchEvent().gemsId(referralGemsUserId).username(referralUsername));
        }
    }


    /**
     * On success the airdrop count is stored and the invitee lists rebuilt before notifying, so
     * the getters already hold the new data inside the callback. On failure the previous lists and
     * count are kept and only the error reaches the callback.
     */
    public void getReferralStats(final OnGetReferralStatsCallback callback) {
        mGemRequestFactory.createGetReferralStatistics().execute(new GemRequest.Callback<GemRequest.GetReferralStatistics>() {
            @Override
            public void onSuccess(GemRequest.GetReferralStatistics gemRequest) {
                JSONArray invitees = gemRequest.getInvitees();
                latestGemsAirdroppedCount = gemRequest.getAirDropCount();
                createUserFromJsonArray(invitees);
                notifyReferralStats(callback);
            }

            @Override
            public void onFailure(GemRequest.GetReferralStatistics gemRequest) {
                if (callback != null) {
                    callback.onGetReferralStatsError(gemRequest.getError());
                }
            }
        });
    }


    /**
     * Rebuilds both invitee lists from the server array, skipping entries that are not objects,
     * lack gemsUsername, telegramUserId or telegramUsername, or whose telegramUserId does not
     * parse as an int. A null array leaves both lists empty.
     */
    private void createUserFromJsonArray(JSONArray invitees) {
        latestInviteesUsers.clear();
        latestInviteesNames.clear();
        List<Integer> ids = new ArrayList<>();
        if (invitees != null) {
            for (int i = 0, n = invitees.length(); i < n; i++) {
                JSONObject inviteeObject = invitees.optJSONObject(i);
                if (inviteeObject == null) {
                    continue;
                }
                String gemUsername = GemsJsonHelpers.getString(inviteeObject, "gemsUsername");
                if (gemUsername == null) {
                    continue;
                }
                String telegramUserId = GemsJsonHelpers.getString(inviteeObject, "telegramUserId");
                if (telegramUserId == null) {
                    continue;
                }
                int userId;
                try {
                    userId = Integer.parseInt(telegramUserId);
                } catch (NumberFormatException ignored) {
                    continue;
                }
                String telegramUsername = GemsJsonHelpers.getString(inviteeObject, "telegramUsername");
                if (telegramUsername == null) {
                    continue;
                }

                // The id is recorded before the name check, so an entry with a new id but a known
                // name is dropped yet still claims its id. For entries (A,5), (A,6), (B,5): the
                // first is kept, the second fails on name A, the third fails on id 5, leaving
                // names [A].
                if (ids.contains(userId)) {
                    continue;
                }
                ids.add(userId);

                if (latestInviteesNames.contains(gemUsername)) {
                    continue;
                }
                latestInviteesNames.add(gemUsername);

                // Uses the user MessagesController already knows when there is one, else creates a
                // user from the invitee data; only known users are checked against the list for
                // repeats.
                TLRPC.User existingUser = MessagesController.getInstance().getUser(userId);
                if (existingUser == null) {
                    existingUser = GemsTelegramUsernameInteractor.getInstance().createUnsolicitedGemsUser(gemUsername, userId, telegramUsername);
                } else if (latestInviteesUsers.contains(existingUser)) {
                    continue;
                }

                latestInviteesUsers.add(existingUser);
            }
        }
    }

    /**
     * Logs the current stats even when no callback is given.
     */
    private void notifyReferralStats(OnGetReferralStatsCallback callback) {

        LoggerImpl.info(TAG, String.format("Referral Stats are: AIRDROP %s, INVITEES %s ", latestGemsAirdroppedCount, latestInviteesNames));
        if (callback != null) {
            // A null or empty count maps to 0; otherwise the string is parsed, so "12" gives 12.
            int airDropCount = latestGemsAirdroppedCount == null || latestGemsAirdroppedCount.isEmpty() ? 0 : Integer.parseInt(latestGemsAirdroppedCount);
            callback.onGetReferralStatsSuccess(airDropCount, latestInviteesNames, latestInviteesUsers);
        }
    }

    /**
     * Returns the live list from the last successful stats fetch; it is empty before any.
     */
    public List<TLRPC.User> getReferralUsers() {
        return latestInviteesUsers;
    }

    public List<String> getReferralDetailNames() {
        return latestInviteesNames;
    }

    public void sendReferralTelegramMessage(int userId, SendInviteTextCallback callback) {
        sendReferralTelegramMessage(Collections.singletonList(userId), callback);
    }

    /**
     * The callback's onSuccess runs once sendTelegramMessage returns; it carries no per-user
     * outcome.
     */
    public void sendReferralTelegramMessage(List<Integer> userList, SendInviteTextCallback callback) {

        final String referralMessage = getReferralString();
        sendTelegramMessage(referralMessage, userList);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * For each id in order, sends the text and then applies the chat invite for that user;
     * usersIds must not be null.
     */
    public void sendTelegramMessage(String message, List<Integer> usersIds) {
        for (Integer userId : usersIds) {
            LoggerImpl.info(TAG, "Sending '%s' to %d", message, userId);
            SendMessagesHelper.getInstance().sendMessage(message, userId, null, null, true);
            mGemsInviterInteractor.applyChatInvite(userId);
        }
    }

    /**
     * On success the callback receives the same list objects that the getters return.
     */
    public interface OnGetReferralStatsCallback {
        void onGetReferralStatsSuccess(int airdropCount, List<String> names, List<TLRPC.User> userIds);

        void onGetReferralStatsError(String error);
    }

    public interface OnGetReferrerDetailsCallback {
        void onGemDetails(String username, String userId);
    }

    public interface SetInviterCallback {
        void onSuccess();

        void onFailure(String error);
    }

    public interface SendInviteTextCallback {
        void onSuccess();
    }

}
