/*
 * Builds and sends the client's JSON API calls over Volley. Each nested request class picks an
 * endpoint and version, fills a params object through put, and exposes getters that its
 * parseSuccess fills from the reply. A call goes through execute: cipherParams encrypts the params
 * when a message-crypto object was supplied, and the request is then either answered locally by
 * onDebug or built as a GemsJsonObjectRequest by the version base's createJsonObjectRequest and
 * queued. Replies come back through decipherParams, a check of the success flag and parseSuccess.
 * The caller's Callback then receives the request object itself, and any failure text is left in
 * its error field. executeSync offers a blocking path that skips ciphering.
 */
package org.mimerel.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bitcoinj.core.Coin;
import org.mimerel.api.GemsApiConfig;
import org.mimerel.api.GemsApiManager;
import org.mimerel.api.GemsJsonHelpers;
import org.mimerel.api.IGemsApiResponse;
import org.mimerel.api.IRequestQueue;
import org.mimerel.api.security.messageCrypto.IMessageCrypto;
import org.mimerel.entities.bonus.BaseBonus;
import org.mimerel.entities.realm.ExchangeRate;
import org.mimerel.entities.realm.GemUser;
import org.mimerel.entities.realm.Product;
import org.mimerel.entities.realm.TransactionDetails;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.util.LoggerImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.UserConfig;

public class GemRequest {

    /**
     * Class-wide log tag. Only the records parser in GetUsersGemIds uses it; request instances log
     * under their own per-class tag field.
     */
    private static final String TAG = GemRequest.class.getSimpleName();

    /**
     * Formats coin amounts for request bodies with at most eight fraction digits, no trailing
     * zeros and no grouping. Callers first divide a long count of smallest units by
     * Coin.COIN.getValue(), which is 100,000,000 in bitcoinj. For example, 150,000,000 becomes 1.5
     * and is sent as "1.5", and 100,000,000 is sent as "1".
     */
    private static final DecimalFormat REQUEST_DECIMAL_FORMAT = new DecimalFormat(
            "#.########");

    /**
     * Shared transport-error handler used by each version base's Volley ErrorListener. It logs the
     * cause and then forwards a single text to the failure block, with a null response object
     * because Volley gave no parsed JSON body.
     */
    private static void notifyFailure(final String tag,
                                      final VolleyError verror, final IGemsApiResponse.Failure failBlock) {

        // getCause() may be null for errors that wrap nothing; the null is passed to the logger as
        // it is.
        LoggerImpl.logException(tag, verror.getCause());

        String error = verror.getLocalizedMessage();
        // A null networkResponse means no HTTP reply arrived at all, for example on a timeout or
        // with no connection. In that case Volley's own message is replaced with a fixed retry
        // hint, while any HTTP error status keeps Volley's localized message.
        if (verror.networkResponse == null) {
            error = "Something went wrong. Wait a few minutes and try again!";
        }
        // Callers may pass a null failure block; the error is then only logged.
        if (failBlock != null) {
            failBlock.fail(error, null);
        }
    }

    /**
     * Thin delegate so the parsers read string fields through GemsJsonHelpers. Callers treat its
     * null result as a missing field.
     */
    private static String getString(final JSONObject jsonObject,
                                    final String fieldName) {
        return GemsJsonHelpers.getString(jsonObject, fieldName);
    }

    /**
     * Fetches crypto-to-fiat rates and flattens each returned currency into two ExchangeRate
     * entries, one priced in BTC and one in GEM. It needs no message crypto, so its body is sent
     * in plain JSON.
     */
    public static class ExchangeRates extends BaseRequestV1_5<ExchangeRates> {

        /**
         * Filled only by parseSuccess. The list is never cleared, so a second successful parse on
         * the same instance would append to it.
         */
        private List<ExchangeRate> mExchangeRates = new ArrayList<>();

        public ExchangeRates(final IRequestQueue requestQueue) {
            super(requestQueue, "get-crypto-rates", null,
                    ExchangeRates.class);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {

            // A reply without a rates array still counts as success and leaves the list empty.
            JSONArray rates = response.optJSONArray("rates");
            if (rates != null) {
                for (int i = 0; i < rates.length(); i++) {

                    JSONObject object = rates.optJSONObject(i);

                    String currencyCode = object.optString("currencyCode");
                    // A missing price falls back to 0.0 instead of failing the entry, so a rate of
                    // zero can reach callers.
                    double btcRate = object.optDouble("btcPrice", 0.0d);
                    double gemRate = object.optDouble("gemPrice", 0.0d);
                    if (currencyCode != null) {
                        // For an entry {"currencyCode":"USD","btcPrice":40000,"gemPrice":0.02}
                        // this adds BTC→USD at 40000 and then GEM→USD at 0.02, in that order, so
                        // two list items correspond to one array element.
                        mExchangeRates.add(new ExchangeRate(Currency.BTC.getName(), currencyCode,
                                btcRate));
                        mExchangeRates.add(new ExchangeRate(Currency.GEM.getName(), currencyCode,
                                gemRate));
                    }
                }

            }
            // Success does not depend on the content; an empty or malformed rates list still
            // reports success.
            return true;
        }

        /**
         * Debug answers leave the rate list empty.
         */
        @Override
        void onDebug(final boolean debugSuccess) {
        }

        public List<ExchangeRate> getExchangeRates() {
            return mExchangeRates;
        }
    }

    /**
     * Registers the device's push token with the user's record. The reply body carries nothing the
     * caller needs, so parseSuccess accepts any reply whose success flag is set.
     */
    public static class SetGcmToken extends BaseRequestV1_5<SetGcmToken> {

        public SetGcmToken(final IRequestQueue requestQueue, final String token) {
            super(requestQueue, "set-user-device-gcmtoken", null,
                    SetGcmToken.class);
            put("gcmToken", token);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }
    }

    /**
     * Resolves wallet addresses for several user ids in one call and exposes them as a map keyed
     * by the destTeleUserId the server returns.
     */
    public static class GetAddressesMultipleUsers extends
            BaseRequestV1_4<GetAddressesMultipleUsers> {

        /**
         * Stays null until a reply containing the address array is parsed, so callers must check
         * for null after a failure or before execute completes.
         */
        private HashMap<String, String> mUserAddressesMap;

        public GetAddressesMultipleUsers(final IRequestQueue requestQueue, final List<String> userIds) {
            super(requestQueue, "get-addresses-multiple-users", null,
                    GetAddressesMultipleUsers.class);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
            try {
                JSONArray array = new JSONArray();

                // Each id is wrapped as {"id": id}; an empty list sends an empty array instead of
                // omitting the field.
                for (String id : userIds) {
                    JSONObject object = new JSONObject();
                    object.put("id", id);
                    array.put(object);
                }
                put("telegramUserIds", array);
            } catch (JSONException e) {
                // If building the array fails, telegramUserIds is never put and the request is
                // still sent without it.
                LoggerImpl.logException(tag, e);
            }
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            {
                // Without this array the parse returns false, the callback gets onFailure and the
                // map stays null.
                JSONArray array = response.optJSONArray("wallletAddresses");

                if (array != null) {
                    mUserAddressesMap = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.optJSONObject(i);

                        if (object != null) {
                            String userId = object.optString("destTeleUserId");
                            String wallletAddress = object.optString("wallletAddress");

                            // Missing fields read as empty strings through optString. If the same
                            // user id appears twice, the later entry overwrites the earlier one.
                            mUserAddressesMap.put(userId, wallletAddress);
                        }
                    }
                    return true;
                }
                return false;
            }
        }

        @Override
        void onDebug(final boolean debugSuccess) {

        }

        public HashMap<String, String> getUserAddressesMap() {
            return mUserAddressesMap;
        }
    }

    /**
     * Sends one asset to several users in a single ciphered call. The request carries both the
     * total quantity and a per-recipient transferRequests list, and it uses a longer timeout than
     * the default.
     */
    public static class MultipleSendAsset extends BaseRequestV1_4<MultipleSendAsset> {

        public MultipleSendAsset(final IRequestQueue requestQueue,
                                 final IMessageCrypto messageCrypto,
                                 final int ledgerIndex,
                                 final List<String> destinationTelegramUserIds,
                                 final String assetName,
                                 final long amount,
                                 final String pinHash)
        {
            super(requestQueue, "send-asset-multiple-users", messageCrypto,
                    MultipleSendAsset.class);
            put("assetName", assetName);
            // Total in whole coins: the amount in smallest units divided by Coin.COIN and
            // formatted by REQUEST_DECIMAL_FORMAT.
            put("quantity",
                    REQUEST_DECIMAL_FORMAT.format((double) amount / Coin.COIN.getValue()));
            put("pinHash", pinHash);
            put("ledgerIndex", ledgerIndex);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());

            // With no recipients the transferRequests key is omitted entirely, which also keeps
            // the division below from dividing by zero.
            if (!destinationTelegramUserIds.isEmpty())
            {
                try
                {
                    JSONArray array = new JSONArray();

                    // The long division runs before the conversion to double. For example,
                    // 250,000,000 units over 3 users gives 83,333,333 each, which is sent as
                    // "0.83333333", while the total is still sent as "2.5". Any remainder units
                    // are therefore not part of the per-user quantities.
                    double singleValue = (double)(amount / destinationTelegramUserIds.size()) / Coin.COIN.getValue();

                    for (String destinationTelegramUserId : destinationTelegramUserIds)
                    {
                        JSONObject object = new JSONObject();
                        object.put("destTeleUserId", destinationTelegramUserId);
                        object.put("quantity", REQUEST_DECIMAL_FORMAT.format(singleValue));
                        array.put(object);
                    }

                    put("transferRequests", array);
                }
                catch (JSONException e)
                {
                    // A JSON error here leaves transferRequests unset but does not mark the params
                    // as bad, so the request is still sent with the total only.
                    LoggerImpl.logException(tag, e);
                }
            }
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        /**
         * 30 seconds, used both as the Volley socket timeout with no retries and as the wait in
         * executeSync.
         */
        @Override
        protected long getTimeout() {
            return 30 * 1000;
        }
    }

    /**
     * Lists the bonus types the server still offers the user. The reply field arrives as a JSON
     * array, and it is read back as its string form and split by hand.
     */
    public static class GetAvailableBonuses extends BaseRequestV1_3<GetAvailableBonuses> {

        /**
         * Null until parseSuccess runs; it is backed by Arrays.asList, so the list cannot change
         * size.
         */
        private List<String> mTypes;

        public GetAvailableBonuses(final IRequestQueue requestQueue) {
            super(requestQueue, "get-available-bonuses", null, GetAvailableBonuses.class);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // optString turns an array such as ["A","B"] into its text form. Removing the quotes
            // gives [A,B], the substring drops the brackets to give A,B, and splitting yields the
            // list [A, B]. An empty array "[]" ends up as a one-element list holding an empty
            // string.
            String array = response.optString("availableBonuses").replace("\"", "");
            mTypes = Arrays.asList(array.substring(1, array.length() - 1).split(","));

            return true;
        }

        @Override
        protected long getTimeout() {
            return 30 * 1000;
        }

        public List<String> getTypes() {
            return mTypes;
        }
    }

    /**
     * Asks the server to grant one bonus, identified by the type string of the given BaseBonus.
     * The reply body is ignored apart from its success flag.
     */
    public static class IssueBonus extends BaseRequestV1_3<IssueBonus> {

        public IssueBonus(final IRequestQueue requestQueue,
                          final BaseBonus bonus) {
            super(requestQueue, "issue-bonus", null,
                    PurchaseWithAsset.class);
            put("bonusType", bonus.getType());
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        protected long getTimeout() {
            return 30 * 1000;
        }
    }

    /**
     * Buys a product with an asset. The ledger index and pin hash travel inside the ciphered body
     * when a message-crypto object is given; when it is null, the params are sent in the clear.
     */
    public static class PurchaseWithAsset extends BaseRequestV1_3<PurchaseWithAsset> {

        public PurchaseWithAsset(final IRequestQueue requestQueue,
                                 final IMessageCrypto messageCrypto,
                                 final int ledgerIndex,
                                 final String assetName,
                                 final String productId,
                                 final String pinHash) {
            super(requestQueue, "purchase-with-asset", messageCrypto,
                    PurchaseWithAsset.class);
            put("assetName", assetName);
            put("productId", productId);
            put("pinHash", pinHash);
            put("ledgerIndex", ledgerIndex);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        protected long getTimeout() {
            return 30 * 1000;
        }
    }

    /**
     * Pages through the user's transaction history for one asset and turns each returned record
     * into a TransactionDetails through its builder, keeping the records that build successfully.
     */
    public static class GetUserTransactions extends
            BaseRequestV1_3<GetUserTransactions> {

        /**
         * Echoes the offset this page was requested with, so a caller can place the results. It
         * stays 0 when the timestamp constructor is used.
         */
        private int mOffset = 0;
        /**
         * Filled in reply order. Entries whose build fails are skipped, so the list can be shorter
         * than the returned array.
         */
        List<TransactionDetails> mTransactions = new ArrayList<>();

        public GetUserTransactions(final IRequestQueue requestQueue, final String asset, final int offset, final int limit) {
            super(requestQueue, "get-user-transactions", null, GetUserTransactions.class);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
            put("offset", offset);
            put("limit", limit);
            put("asset", asset);

            mOffset = offset;
        }

        /**
         * Alternative form that asks for transactions from startTimestamp onward instead of by
         * offset and limit; it sends neither offset nor limit.
         */
        public GetUserTransactions(final IRequestQueue requestQueue, final String asset,
                                   final long fromTimestamp) {
            super(requestQueue, "get-user-transactions", null, GetUserTransactions.class);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
            put("asset", asset);
            put("startTimestamp", fromTimestamp);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {

            // A reply with no transactions array is still a success with an empty list.
            JSONArray array = response.optJSONArray("transactions");

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.optJSONObject(i);

                    if (object != null) {


                        TransactionDetails.Builder builder = new TransactionDetails.Builder();
                        String id = object.optString("txtid");
                        builder.setId(id);

                        // Only the exact text "GEM" maps to Currency.GEM. Any other value,
                        // including a missing field, is treated as BTC.
                        builder.setAssetName("GEM".equals(object.optString("asset")) ?
                                Currency.GEM :
                                Currency.BTC);
                        // The amount is taken as a count of smallest units, not as a decimal coin
                        // value, unlike the quantities this client sends.
                        builder.setAmount(Coin.valueOf(object.optLong("amount")));
                        // The server's timestamp is in seconds and is scaled to milliseconds;
                        // 1,000 becomes 1,000,000.
                        builder.setTimestamp(object.optLong("timestamp") * TimeUnit.SECONDS.toMillis(
                                1));

                        String type = object.optString("type");
                        String typeString = null;

                        // Maps the server's type codes to the type strings stored on the builder.
                        // REGBONUS and INVBONUS are renamed and the other listed codes pass
                        // through unchanged. Any code not listed leaves typeString null, and the
                        // record is still built with a null type.
                        switch (type)
                        {
                            case "SEND":
                                typeString = "SEND";
                                break;
                            case "RECEIVE":
                                typeString = "RECEIVE";
                                break;
                            case "DEPOSIT":
                                typeString = "DEPOSIT";
                                break;
                            case "WITHDRAW":
                                typeString = "WITHDRAW";
                                break;
                            case "REGBONUS":
                                typeString = "REGISTRAITON_BONUS";
                                break;
                            case "INVBONUS":
                                typeString = "INVITE_BONUS";
                                break;
                            case "AIRDROP":
                                typeString = "AIRDROP";
                                break;
                            case "MIGRATE":
                                typeString = "MIGRATE";
                                break;
                            case "FBLIKEBONUS":
                                typeString = "FBLIKEBONUS";
                                break;
                            case "RATEBONUS":
                                typeString = "RATEBONUS";
                                break;
                            case "TWTFOLLOWBONUS":
                                typeString = "TWTFOLLOWBONUS";
                                break;
                            case "FAUCETBONUS":
                                typeString = "FAUCETBONUS";
                                break;
                            case "PURCHASE":
                                typeString = "PURCHASE";
                                break;
                        }

                        JSONObject source = object.optJSONObject("source");
                        String sourceTelegramId = source.optString("telegramUserId");
                        String sourceUserId = source.optString("gemsUserId");
                        String sourceAddress = source.optString("address");

                        // A missing gemsUserId marks the party as a bare address. An all-zero
                        // gemsUserId paired with an empty telegramUserId becomes the shared
                        // USER_ZERO participant. Anything else becomes a user participant built
                        // from both ids.
                        if (sourceUserId == null || sourceUserId.isEmpty())
                        {
                            builder.setSource(new TransactionDetails.AddressParticipant(sourceAddress));
                        }
                        else if ("00000000-0000-0000-0000-000000000000".equals(sourceUserId) && "".equals(sourceTelegramId))
                        {
                            builder.setSource(TransactionDetails.UserParticipant.USER_ZERO);
                        }
                        else
                        {
                            builder.setSource(
                                    new TransactionDetails.UserParticipant(sourceTelegramId,
                                            sourceUserId));
                        }

                        // The destination is classified by the same three rules as the source,
                        // using the destination object's fields.
                        JSONObject destination = object.optJSONObject("destination");
                        String destinationTelegramId = destination.optString("telegramUserId");
                        String destinationUserId = destination.optString("gemsUserId");
                        String destinationAddress = destination.optString("address");

                        if (destinationUserId == null || destinationUserId.isEmpty())
                        {
                            builder.setDestination(new TransactionDetails.AddressParticipant(destinationAddress));
                        }
                        else if ("00000000-0000-0000-0000-000000000000".equals(destinationUserId) && "".equals(destinationTelegramId))
                        {
                            builder.setDestination(TransactionDetails.UserParticipant.USER_ZERO);
                        }
                        else
                        {
                            builder.setDestination(
                                    new TransactionDetails.UserParticipant(destinationTelegramId,
                                            destinationUserId));
                        }

                        builder.setType(typeString);

                        // A product is attached only to PURCHASE records and only when the record
                        // carries a product object; other types never get one.
                        if ("PURCHASE".equals(typeString))
                        {
                            JSONObject productJson = object.optJSONObject("product");
                            if (productJson != null)
                            {
                                Product product = Product.parseJSONObject(productJson);
                                builder.setProduct(product);
                            }
                        }

                        // build() may return null for a record it cannot accept. That record is
                        // logged and skipped, and the parse as a whole still reports success.
                        TransactionDetails details = builder.build();
                        if (details != null) {
                            mTransactions.add(details);
                            LoggerImpl.debug(tag,
                                    "Built " + TransactionDetails.toString(details));
                        } else {
                            LoggerImpl.error(tag, "failed to process " + object);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        /**
         * Returns the live list, so callers see the same instance that parseSuccess filled.
         */
        public List<TransactionDetails> getTransactions() {
            return mTransactions;
        }

        public int getOffset()
        {
            return mOffset;
        }
    }

    /**
     * Checks a pin hash for a phone number and user id through the unversioned API and hands back
     * a pin token on success.
     */
    public static class VerifyPin extends BaseRequestV0<VerifyPin> {

        private String pinToken;

        public VerifyPin(final IRequestQueue requestQueue,
                         final String phoneNumber, final String telegramUserId,
                         final String pinHash) {
            super(requestQueue, "verify-pin", VerifyPin.class);
            put("phoneNumber", phoneNumber);
            put("telegramUserId", telegramUserId);
            put("pinHash", pinHash);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // A null result from the helper turns the reply into a failure with error set to
            // BAD_RESPONSE, even though the server reported success.
            pinToken = getString(response, "pinToken");

            if (pinToken == null) {
                error = "BAD_RESPONSE";
                return false;
            }
            return true;
        }

        /**
         * In debug mode a success answer gets a placeholder token; a failure answer leaves the
         * token null.
         */
        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                pinToken = "some-pin-token";
            }
        }

        /**
         * Ten seconds, the same value as the BasicRequest default.
         */
        @Override
        protected long getTimeout() {
            return TimeUnit.SECONDS.toMillis(10);
        }

        public String getPinToken() {
            return pinToken;
        }
    }

    /**
     * Records who invited a user. Unlike most requests here, it takes the user id and device auth
     * as arguments instead of reading them from GemsUserConfig, so it can be sent for credentials
     * that are not yet stored.
     */
    public static class Inviter extends BaseRequestV1_5<Inviter> {
        public Inviter(final IRequestQueue requestQueue,
                       final String gemsUserId, final String gemsDeviceAuth, final String inviterGemsUserId) {
            super(requestQueue, "set-inviter", null, Inviter.class);
            put("gemsUserId", gemsUserId);
            put("deviceAuth", gemsDeviceAuth);
            put("inviterGemsUserId", inviterGemsUserId);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }
    }

    /**
     * Searches users by username prefix and keeps one GemUser for each distinct gems username that
     * has a numeric user id and a user name.
     */
    public static class UserSearch extends BaseRequestV0<UserSearch> {

        private List<GemUser> matches = new ArrayList<>();

        public UserSearch(final IRequestQueue requestQueue, final String prefix) {
            super(requestQueue, "user-search", UserSearch.class);
            put("gemsUsernamePrefix", prefix);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            JSONArray array = response.optJSONArray("matches");

            if (array != null) {
                // Holds the gems usernames already added, so later duplicates in the reply are
                // dropped and the first occurrence wins.
                HashSet<String> addedGemsUsernames = new HashSet<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject match = array.optJSONObject(i);

                    if (match != null) {
                        String gemsUsername = getString(match, "gemsUsername");
                        if (gemsUsername != null) {
                            String telegramUserId = getString(match,
                                    "telegramUserId");
                            if (telegramUserId != null) {
                                int id;
                                try {
                                    // A user id that is not a valid int makes the loop skip that
                                    // match silently.
                                    id = Integer.parseInt(telegramUserId);
                                } catch (NumberFormatException e) {
                                    continue;
                                }

                                String telegramUsername = getString(match,
                                        "telegramUsername");
                                // A match without telegramUsername is dropped even when its other
                                // fields are present.
                                if (telegramUsername != null
                                        && !addedGemsUsernames
                                        .contains(gemsUsername)) {
                                    addedGemsUsernames.add(gemsUsername);
                                    GemUser gemsUser = new GemUser(
                                            gemsUsername, id, telegramUsername);
                                    matches.add(gemsUser);
                                }
                            }
                        }
                    }
                }
            }
            // Fails only when the matches array is absent; an empty array or one where every entry
            // was filtered out still counts as success.
            return array != null;
        }

        /**
         * Adds the two demo users whether the debug answer is success or failure, and adds them
         * again on each debug run.
         */
        @Override
        void onDebug(final boolean debugSuccess) {
            {
                matches.add(new GemUser("demo_gems", 67554620, "demo_tele"));
                matches.add(new GemUser("demo_peer", 34672260, "demo_peer"));
            }
        }

        public List<GemUser> getMatches() {
            return matches;
        }
    }

    /**
     * Maps user ids to gems user ids and usernames in one call and collects the matched records.
     */
    public static class GetUsersGemIds extends BaseRequestV0<GetUsersGemIds> {

        private List<GemUser> records = new ArrayList<>();

        public GetUsersGemIds(final IRequestQueue requestQueue, final List<Integer> users) {
            super(requestQueue, "get-gems-ids-by-telegram-ids", GetUsersGemIds.class);

            // Each id is sent as a decimal string inside its own object, for example 42 becomes
            // {"telegramUserId":"42"}.
            JSONArray telegramContacts = new JSONArray();
            try {
                for (Integer userId : users) {
                    JSONObject telegramContact = new JSONObject();
                    telegramContact.put("telegramUserId",
                            Integer.toString(userId));
                    telegramContacts.put(telegramContact);
                }
            } catch (JSONException e) {
                // On a JSON error the partly built array is still put, so the request may carry
                // fewer ids than were passed in.
                logException(e);
            }
            put("telegramUserIds", telegramContacts);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            JSONArray array = response.optJSONArray("records");

            if (array != null) {

                for (int i = 0; i < array.length(); i++) {
                    String gemUserId = null;
                    String gemUsername = null;
                    int telegramId = 0;
                    try {
                        JSONObject object = (JSONObject) array.get(i);

                        // optInt returns -1 when the field is missing or not numeric, and -1 is
                        // the marker checked below.
                        telegramId = object.optInt("telegramUserId", -1);
                        // getString throws when userId or username is missing. The exception is
                        // logged, the remaining fields stay null, and a record is still added with
                        // those nulls if the user id was read.
                        gemUserId = object.getString("userId");
                        gemUsername = object.getString("username");
                    } catch (JSONException e) {
                        LoggerImpl.logException(TAG, e);
                    }

                    // Entries without a usable user id are skipped; the parse still succeeds.
                    if (telegramId != -1) {
                        records.add(new GemUser(gemUserId, gemUsername,
                                telegramId));
                    }
                }
            }
            return array != null;
        }

        /**
         * The debug answer adds one fixed record regardless of the success flag.
         */
        @Override
        void onDebug(final boolean debugSuccess) {
            {
                records.add(new GemUser("f9572e12-1cb8-4ff1-a665-edc859ad4785",
                        "demo_name", 34672260));
            }
        }

        public List<GemUser> getRecords() {
            return records;
        }
    }

    /**
     * Reads the user's referral figures: the raw invitees array, left unparsed for the caller, and
     * the airdropped amount as text.
     */
    public static class GetReferralStatistics extends
            BaseRequestV0<GetReferralStatistics> {

        private JSONArray invitees;
        private String airDropCount;

        public GetReferralStatistics(final IRequestQueue requestQueue) {
            super(requestQueue, "get-referrer-stats", GetReferralStatistics.class);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // The invitees array stays null when the field is missing, and the airdrop count
            // defaults to the text "0". The parse always reports success.
            invitees = response.optJSONArray("invitees");
            airDropCount = response.optString("gemsAirdropped", "0");

            return true;
        }

        /**
         * Builds two sample invitees and an airdrop count of "50" in the same shape the server
         * returns, regardless of the success flag.
         */
        @Override
        void onDebug(final boolean debugSuccess) {
            {
                this.invitees = new JSONArray();
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("gemsUsername", "alex");
                    jsonObject.put("telegramUserId", "72728565");
                    jsonObject.put("telegramUsername", "demo_tele");
                    this.invitees.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("gemsUsername", "emma");
                    jsonObject.put("telegramUserId", "76151315");
                    jsonObject.put("telegramUsername", "demo_tele");
                    this.invitees.put(jsonObject);

                } catch (JSONException e) {
                }
                this.airDropCount = "50";
            }
        }

        public JSONArray getInvitees() {
            return invitees;
        }

        public String getAirDropCount() {
            return airDropCount;
        }
    }

    /**
     * Reports activity in a chat with a peer. Empty strings stand in for any user data that is
     * missing, so each field is always present in the body.
     */
    public static class KeepAliveChat extends BaseRequestV0<KeepAliveChat> {

        public KeepAliveChat(final IRequestQueue requestQueue, final UserObject appUser,
                             final UserObject peerUser, final int peerChatId) {
            super(requestQueue, "keepalive-chat", KeepAliveChat.class);
            // With a null app user, phone and id go out as empty strings instead of being omitted.
            String phone = "";
            String telegramId = "";
            if (appUser != null) {
                // The app user's phone is copied as it is; if it is null, put leaves phoneNumber
                // out, because org.json removes a key that is put with a null value.
                phone = appUser.mPhone;
                telegramId = Integer.toString(appUser.getTelegramId());
            }
            put("phoneNumber", phone);
            put("telegramUserId", telegramId);

            String peerPhone = "";
            String peerTelegramId = "";
            String peerChatAccessHash = "";

            // The chat id is always sent, even when there is no peer user.
            String peerTelegramChatId = Integer.toString(peerChatId);
            if (peerUser != null) {
                if (peerUser.mPhone != null) {
                    peerPhone = peerUser.mPhone;
                }
                peerTelegramId = Integer.toString(peerUser.getTelegramId());
                // The access hash is sent as a decimal string so the long value passes through
                // JSON unchanged.
                peerChatAccessHash = Long.toString(peerUser.mAccessHash);
            }
            put("peerPhoneNumber", peerPhone);
            put("peerTelegramUserId", peerTelegramId);
            put("peerAccessHash", peerChatAccessHash);
            put("peerTelegramChatId", peerTelegramChatId);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }
    }

    /**
     * Uploads the user's contact list together with the app user's own phone and id.
     */
    public static class KeepAliveContacts extends
            BaseRequestV0<KeepAliveContacts> {

        public KeepAliveContacts(final IRequestQueue requestQueue, final UserObject appUser,
                                 final List<UserObject> users) {
            super(requestQueue, "keepalive-contacts", KeepAliveContacts.class);

            String phone = "";
            String telegramId = "";
            if (appUser != null) {
                phone = appUser.mPhone;
                telegramId = Integer.toString(appUser.getTelegramId());
            }
            put("phoneNumber", phone);
            put("telegramUserId", telegramId);

            JSONArray telegramContacts = new JSONArray();
            try {
                for (UserObject user : users) {
                    JSONObject telegramContact = new JSONObject();
                    telegramContact.put("id", Integer.toString(user.getTelegramId()));
                    // A zero access hash is treated as absent and the key is left out for that
                    // contact.
                    if (user.mAccessHash != 0) {
                        telegramContact.put("accessHash",
                                Long.toString(user.mAccessHash));
                    }
                    // A contact with a null phone ends up without the mPhone key, because org.json
                    // removes a key put with a null value.
                    telegramContact.put("mPhone", user.mPhone);
                    telegramContacts.put(telegramContact);
                }
            } catch (JSONException e) {
                // A JSON error is only printed, and whatever contacts were added before it are
                // still sent.
                e.printStackTrace();
            }
            put("telegramContacts", telegramContacts);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }
    }

    /**
     * Reports the app user's current username; a missing username is sent as an empty string
     * instead of being omitted.
     */
    public static class KeepAliveUsername extends
            BaseRequestV0<KeepAliveUsername> {

        public KeepAliveUsername(final IRequestQueue requestQueue, final UserObject appUser) {
            super(requestQueue, "keepalive-username", KeepAliveUsername.class);

            String phone = "";
            String telegramId = "";
            String username = "";
            if (appUser != null) {
                phone = appUser.mPhone;
                telegramId = Integer.toString(appUser.getTelegramId());
                username = appUser.getUsername();
                if (username == null) {
                    username = "";
                }
            }
            put("phoneNumber", phone);
            put("telegramUserId", telegramId);
            put("telegramUsername", username);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }
    }

    /**
     * Requests a deposit address for one asset name.
     */
    public static class GetDepositAddress extends
            BaseRequestV0<GetDepositAddress> {

        private String address;

        public GetDepositAddress(final IRequestQueue requestQueue, final String assetName) {
            super(requestQueue, "get-deposit-address",
                    GetDepositAddress.class);
            put("assetName", assetName);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // An empty address counts as a failure just like a missing one, so a successful
            // callback always sees a non-empty address.
            address = response.optString("address", null);
            return address != null && !address.isEmpty();
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                address = "1Ei8P2CHVrFvaUNfPY5WvWdLbr37K2R8YJ";
            }
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * Fetches the user's GEM and BTC balances as doubles.
     */
    public static class GetBalances extends BaseRequestV0<GetBalances> {

        /**
         * Shared by every GetBalances instance and advanced by two on each successful debug
         * answer, so repeated debug calls return different numbers.
         */
        static int debugCounter = 1;
        private double gemBalance, btcBalance;

        public GetBalances(final IRequestQueue requestQueue) {
            super(requestQueue, "get-balances", GetBalances.class);
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                // On the first successful debug call the counter goes 1→2→3, giving a GEM balance
                // of 5425 and a BTC balance of 125. The next call gives 5427 and 127.
                gemBalance = debugCounter++ + 5424;
                btcBalance = debugCounter++ + 123;
            }
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // optDouble returns NaN for a missing field, and the parse reports success anyway, so
            // callers may receive NaN.
            gemBalance = response.optDouble("gemBalance");
            btcBalance = response.optDouble("btcBalance");
            return true;
        }

        /**
         * 20 seconds, twice the default.
         */
        @Override
        protected long getTimeout() {
            return 20 * 1000;
        }

        public double getGemBalance() {
            return gemBalance;
        }

        public double getBtcBalance() {
            return btcBalance;
        }
    }

    /**
     * Looks up the recipient's wallet address for a pending transaction, for the currency of the
     * transaction's wallet.
     */
    public static class GetWalletAddress extends
            BaseRequestV0<GetWalletAddress> {

        private String walletAddress;
        private String rippleWalletAddress;

        public GetWalletAddress(final IRequestQueue requestQueue, final Transaction transaction) {
            super(requestQueue, "get-wallet-address", GetWalletAddress.class);

            // The transaction's destination must be a SingleUserDestination; any other kind makes
            // this cast throw a ClassCastException in the constructor.
            UserObject recipient = ((Transaction.SingleUserDestination) transaction.getDestination()).getUser();
            String ownerPhone = recipient.mPhone;
            String ownerTelegramId = Integer.toString(recipient.getTelegramId());
            // Always sent as an empty string; the recipient is identified by phone and id.
            String ownerGemsId = "";

            Wallet wallet = transaction.getWallet();
            UserObject appUser = transaction.getAppUser();

            String senderPhone = "";
            String senderTelegramId = "";
            if (appUser != null) {
                senderPhone = appUser.mPhone;
                senderTelegramId = Integer.toString(appUser
                        .getTelegramId());
            }
            put("phoneNumber", senderPhone);
            put("telegramUserId", senderTelegramId);

            put("ownerPhoneNumber", ownerPhone);
            put("ownerTelegramUserId", ownerTelegramId);
            put("ownerGemsUserId", ownerGemsId);
            // The wallet's currency name selects which kind of address the server returns.
            put("type", wallet.getCurrency().getName());
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            {
                // Either address may be null when the server leaves it out. The parse does not
                // check them and reports success regardless.
                walletAddress = response.optString("walletAddress", null);
                rippleWalletAddress = response.optString(
                        "rippleWalletAddress", null);
                return true;
            }
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                walletAddress = "16aaZAf8Uege1fwhLQn3qN8uajC5v23BTc";
                rippleWalletAddress = "16aaZAf8Uege1fwhLQn3qN8uajC5v23Gem";
            }
        }

        public String getWalletAddress() {
            return walletAddress;
        }

        public String getRippleWalletAddress() {
            return rippleWalletAddress;
        }
    }

    /**
     * Asks whether a username is free. It goes through the v1 base, which puts the stored user id
     * and device auth into the body at construction.
     */
    public static class CheckUsername extends BaseRequestV1<CheckUsername> {

        private boolean available;

        public CheckUsername(final IRequestQueue requestQueue, final String username) {
            super(requestQueue, "check-username", GemsUserConfig
                    .getGemUserId(), GemsUserConfig.getGemsDeviceAuth(),
                    CheckUsername.class);

            put("username", username);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // A missing field reads as false, so a reply without it looks like the username is
            // taken.
            this.available = response.optBoolean("available");
            return true;
        }

        public boolean isAvailable() {
            return available;
        }

        /**
         * The debug answer reports the name as available exactly when the debug type is success.
         */
        @Override
        void onDebug(final boolean debugSuccess) {
            available = debugSuccess;
        }
    }

    /**
     * Picks one active bot at random from the server's list and exposes its username and phone
     * number.
     */
    public static class GetActiveTelebots extends
            BaseRequestV1_2<GetActiveTelebots> {

        private String mTelebotTelegramPhoneNumber;
        private String mTelebotTelegramUsername;

        public GetActiveTelebots(final IRequestQueue requestQueue) {
            super(requestQueue, "get-active-telebots", null,
                    GetActiveTelebots.class);
        }

        /**
         * The only request shown that uses GET; all others use the POST default from BasicRequest.
         */
        @Override
        int getMethod() {
            return Request.Method.GET;
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            JSONArray array = response.optJSONArray("telebots");
            if (array != null && array.length() > 0) {
                // Picks a uniformly random index into the list; with three bots, index 0, 1 or 2
                // is chosen with equal chance on each call.
                Random random = new Random();
                int randromInt = random.nextInt(array.length());
                JSONObject object = array.optJSONObject(randromInt);
                if (object != null) {
                    String telebot = object.optString("telegramBotUsername");
                    String phoneNumber = object
                            .optString("telegramBotPhoneNumber");
                    if (telebot != null) {
                        this.mTelebotTelegramUsername = telebot;
                        this.mTelebotTelegramPhoneNumber = phoneNumber;
                        return true;
                    }
                }
            }
            // An empty or missing list, or a non-object entry at the chosen index, makes the parse
            // fail with both fields left null.
            return false;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        public String getTelebotTelegramUsername() {
            return mTelebotTelegramUsername;
        }

        public String getTelebotTelegramPhoneNumber() {
            return mTelebotTelegramPhoneNumber;
        }

    }

    /**
     * Checks whether a user id is registered. No credentials are put here, because the check may
     * run before the user has any.
     */
    public static class GetRegistrationStatus extends
            BaseRequestV1_2<GetRegistrationStatus> {

        private boolean isRegistered;

        public GetRegistrationStatus(final IRequestQueue requestQueue, final String telegramUserId) {
            super(requestQueue, "get-user-registration-status", null,
                    GetRegistrationStatus.class);

            put("telegramUserId", telegramUserId);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // A missing field reads as not registered.
            this.isRegistered = response.optBoolean("registered", false);
            return true;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            this.isRegistered = debugSuccess;
        }

        public boolean isRegistered() {
            return isRegistered;
        }
    }

    /**
     * Fetches the user's current ledger index. The send, withdraw and purchase calls take this
     * index as their ledgerIndex argument.
     */
    public static class GetLedgerIndex extends BaseRequestV1_2<GetLedgerIndex> {

        private int index;

        public GetLedgerIndex(final IRequestQueue requestQueue,
                              final IMessageCrypto messageCrypto) {
            super(requestQueue, "get-user-ledger-index", messageCrypto,
                    GetLedgerIndex.class);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            // -1 marks a missing or non-numeric index and fails the parse, so a successful
            // callback always carries a real index.
            index = response.optInt("ledgerIndex", -1);
            return index != -1;
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                // The debug answer uses a fixed index of 3.
                index = 3;
            }
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Sends an asset to one user. The quantity is converted from smallest units in the same way as
     * in MultipleSendAsset, and the body is ciphered when a message-crypto object is given.
     */
    public static class SendAsset extends BaseRequestV1_2<SendAsset> {

        public SendAsset(final IRequestQueue requestQueue,
                         final IMessageCrypto messageCrypto,
                         final int ledgerIndex,
                         final String destinationTelegramUserId,
                         final String assetName, final long amount,
                         final String pinHash) {
            super(requestQueue, "send-asset", messageCrypto, SendAsset.class);
            put("destTeleUserId", destinationTelegramUserId);
            put("assetName", assetName);
            put("quantity",
                    REQUEST_DECIMAL_FORMAT.format((double) amount / Coin.COIN.getValue()));
            put("pinHash", pinHash);
            put("ledgerIndex", ledgerIndex);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        protected long getTimeout() {
            return 30 * 1000;
        }
    }

    /**
     * Withdraws an asset to an external address, with the same unit conversion, ciphering and
     * 30-second timeout as SendAsset.
     */
    public static class WithdrawFunds extends BaseRequestV1_2<WithdrawFunds> {

        public WithdrawFunds(final IRequestQueue requestQueue,
                             final IMessageCrypto messageCrypto,
                             final int ledgerIndex, final String address,
                             final String assetName, final long amount,
                             final String pinHash) {
            super(requestQueue, "withdraw-funds", messageCrypto,
                    WithdrawFunds.class);
            put("destAddress", address);
            put("assetName", assetName);
            put("quantity",
                    REQUEST_DECIMAL_FORMAT.format((double) amount / Coin.COIN.getValue()));
            put("pinHash", pinHash);
            put("ledgerIndex", ledgerIndex);
            put("gemsUserId", GemsUserConfig.getGemUserId());
            put("deviceAuth", GemsUserConfig.getGemsDeviceAuth());
        }

        @Override
        void onDebug(final boolean debugSuccess) {
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            return true;
        }

        @Override
        protected long getTimeout() {
            return 30 * 1000;
        }
    }

    /**
     * Logs a user in and returns the gems username and a pin token.
     */
    public static class LoginUser extends BaseRequestV1_2<LoginUser> {

        private String gemsUserName, pinToken;

        public LoginUser(final IRequestQueue requestQueue,
                         final IMessageCrypto messageCrypto,
                         final String gemsUserId, final String deviceAuth,
                         final String phoneNumber, final String walletId,
                         final String pinHash) {
            super(requestQueue, "login-user", messageCrypto, LoginUser.class);
            put("gemsUserId", gemsUserId);
            put("deviceAuth", deviceAuth);
            put("phoneNumber", phoneNumber);
            put("walletId", walletId);
            put("pinHash", pinHash);
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            gemsUserName = response.optString("gemsUsername", null);
            pinToken = response.optString("pinToken", null);
            // Both values must be present and non-empty; a reply with only one of them is treated
            // as a failure, and the other field keeps whatever was read.
            return gemsUserName != null && !gemsUserName.isEmpty()
                    && pinToken != null && !pinToken.isEmpty();
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                gemsUserName = "test-username";
                pinToken = "some-pin-token";
            }
        }

        public String getGemsUserName() {
            return gemsUserName;
        }

        public String getPinToken() {
            return pinToken;
        }
    }

    /**
     * Registers a new user with wallet details and returns a pin token; a missing or empty token
     * fails the parse.
     */
    public static class RegisterUser extends BaseRequestV1_2<RegisterUser> {

        private String pinToken;

        public RegisterUser(final IRequestQueue requestQueue,
                            final IMessageCrypto messageCrypto,
                            final String gemsUserId, final String gemsUserName,
                            final String deviceAuth, final String phoneNumber,
                            final String walletId, final String walletAddress,
                            final String pinHash) {
            super(requestQueue, "register-user", messageCrypto,
                    RegisterUser.class);
            put("gemsUserId", gemsUserId);
            put("deviceAuth", deviceAuth);
            put("gemsUsername", gemsUserName);
            put("phoneNumber", phoneNumber);
            put("walletId", walletId);
            put("walletAddress", walletAddress);
            put("pinHash", pinHash);
        }

        @Override
        void onDebug(final boolean debugSuccess) {
            if (debugSuccess) {
                pinToken = "some-pin-token";
            }
        }

        @Override
        protected boolean parseSuccess(final JSONObject response) {
            pinToken = response.optString("pinToken", null);
            return pinToken != null && !pinToken.isEmpty();
        }

        public String getPinToken() {
            return pinToken;
        }

    }

    /**
     * Cipher strategy installed by the 1.2 and 1.3 bases when they get a message-crypto object.
     * Its presence is what switches BasicRequest to encrypted bodies and decrypted replies.
     */
    private interface RequestCipherCallback {

        void cypherJsonObject(final JSONObject inputParams,
                              final OnCipheringJsonObjectCallback callback);

        void decipherString(final String inputCipherString,
                            final OnDecipheringJsonObjectCallback onDecipheringJsonObjectCallback);
    }

    /**
     * Reports the cipher text for a request body, or a reason for failure.
     */
    private interface OnCipheringJsonObjectCallback {

        public void onSuccess(final String encryptedResponse);

        public void onFailure(String reason);
    }

    /**
     * Reports a decrypted reply parsed back into JSON, or a reason for failure.
     */
    private interface OnDecipheringJsonObjectCallback {

        public void onSuccess(final JSONObject cipheredResponse);

        public void onFailure(String reason);
    }

    /**
     * Result of cipherParams. couldCipher is passed on as the shouldDecipher argument of
     * createJsonRequest.
     */
    private interface CypherCallback {
        void onSuccess(final JSONObject params, final boolean couldCipher);

        void onFailure(String reason);
    }

    /**
     * Result of decipherParams: either the plain reply object or a failure reason.
     */
    private interface DecipherCallback {

        void onSuccess(final JSONObject params);

        void onFailure(String reason);
    }

    /**
     * Caller-facing completion hook. It receives the request object itself, so getters and
     * getError() carry the result in both branches.
     */
    public interface Callback<T> {
        void onSuccess(final T request);

        void onFailure(final T request);
    }

    /**
     * Base for versioned endpoints whose replies may be ciphered. It checks the success flag only
     * after deciphering and maps server status codes to error text through parseErrorStatus.
     */
    public static abstract class BaseRequestV1_3<T extends BasicRequest> extends
            BasicRequest<T> {

        public BaseRequestV1_3(final IRequestQueue requestQueue, final String url,
                               final IMessageCrypto messageCrypto,
                               final Class<?> cls) {
            // Defaults the path prefix to v1.3; the 1.4 and 1.5 bases reuse everything else by
            // passing their own prefix.
            this("v1.3", requestQueue, url, messageCrypto, cls);
        }

        public BaseRequestV1_3(final String versionId, final IRequestQueue requestQueue,
                               final String url,
                               final IMessageCrypto messageCrypto,
                               final Class<?> cls) {
            // The URL is the version prefix, the endpoint and a fixed client query, for example
            // "v1.5/get-crypto-rates?os=android&ver=473", which BasicRequest then appends to its
            // host.
            super(requestQueue, versionId + "/" + url
                    + "?os=android&ver=473", cls);

            // With a null message crypto, no cipher strategy is set, and both cipherParams and
            // decipherParams pass JSON through unchanged.
            if (messageCrypto != null) {
                setCipherOperation(new RequestCipherCallback() {

                    @Override
                    public void cypherJsonObject(
                            final JSONObject inputParams,
                            final OnCipheringJsonObjectCallback callback) {
                        json(tag, inputParams);
                        info("Ciphering Request");

                        messageCrypto.encrypt(inputParams.toString(),
                                new IMessageCrypto.EncryptMessageCallback() {

                                    @Override
                                    public void onSuccess(
                                            final String cipherText) {
                                        // By the time this runs, cipherParams has already replaced
                                        // params with a fresh object. This put and the later
                                        // cipherText put therefore build a body of just the client
                                        // user id and the cipher text, and the original fields
                                        // travel only inside the cipher.
                                        put("telegramUserId",
                                                UserConfig.getClientUserId());
                                        callback.onSuccess(cipherText);
                                    }

                                    @Override
                                    public void onFailure(
                                            final String errorMessage) {
                                        info("error ciphering Data."
                                                + errorMessage);
                                        callback.onFailure(errorMessage);
                                    }
                                });
                    }

                    @Override
                    public void decipherString(
                            final String inputCipherString,
                            final OnDecipheringJsonObjectCallback callback) {
                        info("deciphering Request");

                        messageCrypto.decrypt(inputCipherString,
                                new IMessageCrypto.DecryptMessageCallback() {
                                    @Override
                                    public void onSuccess(
                                            final String clearText) {
                                        try {
                                            // Deciphered text that is not a JSON object is
                                            // reported as a failure with a fixed message instead
                                            // of throwing.
                                            final JSONObject decipheredParams = new JSONObject(
                                                    clearText);
                                            callback.onSuccess(decipheredParams);
                                        } catch (JSONException e) {
                                            callback.onFailure("Error deciphering the payload.");
                                        }
                                    }

                                    @Override
                                    public void onFailure(
                                            final String errorMessage) {
                                        info("error deciphering Data."
                                                + errorMessage);
                                        callback.onFailure(errorMessage);
                                    }
                                });
                    }

                });
            }
        }

        /**
         * Connects the HTTP result to the caller's callback. Volley's success hands the body to a
         * success block that deciphers it and checks the flag, while transport errors go to the
         * failure block.
         */
        @Override
        protected GemsJsonObjectRequest createJsonRequest(
                final JSONObject params, final boolean shouldDecipher,
                final Callback<T> callback) {
            IGemsApiResponse.Success successBlock = new IGemsApiResponse.Success() {

                @Override
                public void success(final JSONObject response) {
                    info("Server Request Success");
                    json("RESPONSE SUCCESS", response);
                    // The reply is deciphered first, because a ciphered body keeps its success
                    // flag inside the cipher text.
                    decipherParams(response, new DecipherCallback() {

                        @Override
                        public void onSuccess(final JSONObject decipheredParams) {
                            debug("decipheredParams : " + decipheredParams);
                            final boolean success = decipheredParams
                                    .optBoolean("success");
                            if (success) {
                                final boolean internalSuccess = parseSuccess(decipheredParams);
                                // Set once a reply has been parsed, even when parseSuccess
                                // returned false; a later execute on this instance then throws.
                                didParseResults = true;
                                if (internalSuccess) {
                                    if (callback != null) {
                                        callback.onSuccess((T) BaseRequestV1_3.this);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure((T) BaseRequestV1_3.this);
                                    }
                                }

                            } else {
                                final String status = decipheredParams
                                        .optString("status");
                                final String message = decipheredParams
                                        .optString("message");
                                // A false flag maps status and message through parseErrorStatus.
                                // didParseResults stays false, so the request may be executed
                                // again.
                                error = parseErrorStatus(status, message);
                                if (callback != null) {
                                    callback.onFailure((T) BaseRequestV1_3.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final String e) {
                            // A decipher failure stores its reason as the error and reports
                            // failure.
                            error = e;
                            if (callback != null) {
                                callback.onFailure((T) BaseRequestV1_3.this);
                            }
                        }
                    });
                }
            };

            // Handles transport failures and failures raised by createJsonObjectRequest, replacing
            // a null error with a fixed placeholder.
            IGemsApiResponse.Failure failBlock = new IGemsApiResponse.Failure() {
                @Override
                public void fail(String error, final JSONObject response) {
                    info("Server Request Failure");
                    if (response != null) {
                        json("RESPONSE FAILURE", response);
                    }
                    if (error == null) {
                        error = "Internal Server Error (Code: WTF1)";
                    }
                    error("RESPONSE FAILURE  " + error);

                    // Without a callback the error is only logged and not stored on the request.
                    if (callback != null) {
                        parseFailure(error, response);
                        didParseResults = false;
                        callback.onFailure((T) BaseRequestV1_3.this);
                    }
                }
            };

            return createJsonObjectRequest(params, shouldDecipher,
                    successBlock, failBlock);
        }

        /**
         * Passes every reply Volley parses as JSON to the success block without looking at the
         * success flag, because the flag may still be ciphered at this point.
         */
        @Override
        protected GemsJsonObjectRequest createJsonObjectRequest(final JSONObject params,
                                                                final boolean shouldDecipher, final IGemsApiResponse.Success successBlock,
                                                                final IGemsApiResponse.Failure failBlock) {

            return createPostJsonRequest(getMethod(), url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            if (successBlock != null) {
                                successBlock.success(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError verror) {
                            notifyFailure(tag, verror, failBlock);
                        }
                    });
        }

        // Unhandled exceptions keep the server's message; any other status is reported as is.
        protected String parseErrorStatus(final String status,
                                          final String defaultMessage) {
            String error;
            switch (status) {
                case "UNHANDLED_EXCEPTION":
                    error = defaultMessage;
                    break;
                default:
                    error = status;
                    break;
            }
            return error;
        }

        /**
         * Blocking alternative to execute. It waits on a Volley future for up to getTimeout()
         * milliseconds and neither ciphers params nor deciphers the reply. The URL and params are
         * logged before sending.
         */
        public void executeSync(final Callback<T> callback) {
            LoggerImpl.debug(tag + ".REQUEST", url);
            LoggerImpl.json(tag + ".REQUEST", params);
            final RequestFuture<JSONObject> future = RequestFuture
                    .newFuture();
            // This JsonObjectRequest constructor picks POST because the body is non-null. The
            // request gets neither the custom User-agent header nor the caching and retry settings
            // used by execute.
            final JsonObjectRequest request = new JsonObjectRequest(
                    url, params == null ? new JSONObject()
                    : params,
                    future, future);
            mRequestQueue.addRequest(request);
            try {
                final JSONObject object = future.get(getTimeout(),
                        TimeUnit.MILLISECONDS);

                LoggerImpl.json(tag, object);
                if (object.optBoolean("success", false)) {
                    // Here success rests on the reply's flag alone; the result of parseSuccess
                    // does not change which callback fires, and didParseResults is not set.
                    parseSuccess(object);
                    if (callback != null) {
                        ((Callback) callback).onSuccess(this);
                    }
                } else {
                    final String status = object.optString("status");
                    final String message = object.optString("message");
                    error = parseErrorStatus(status, message);
                    if (callback != null) {
                        ((Callback) callback).onFailure(this);
                    }
                }
            } catch (InterruptedException | ExecutionException
                    | TimeoutException e) {
                // Restores the thread's interrupt status so code above this call can still see the
                // interruption.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                error = e.getLocalizedMessage();
                if (callback != null) {
                    ((Callback) callback).onFailure(this);
                }
            }
        }

        /**
         * Neither the 1.4 nor the 1.5 base overrides this, so their requests also report "1.3".
         */
        protected String getVersionId() {
            return "1.3";
        }
    }

    /**
     * Same behaviour as the 1.3 base, with a v1.4 URL prefix.
     */
    public static abstract class BaseRequestV1_4<T extends BasicRequest> extends
            BaseRequestV1_3<T> {

        public BaseRequestV1_4(final IRequestQueue requestQueue, final String url,
                               final IMessageCrypto messageCrypto,
                               final Class<?> cls) {
            super("v1.4", requestQueue, url, messageCrypto, cls);
        }
    }

    /**
     * Same behaviour as the 1.3 base, with a v1.5 URL prefix.
     */
    public static abstract class BaseRequestV1_5<T extends BasicRequest> extends
            BaseRequestV1_3<T> {

        public BaseRequestV1_5(final IRequestQueue requestQueue, final String url,
                               final IMessageCrypto messageCrypto,
                               final Class<?> cls) {
            super("v1.5", requestQueue, url, messageCrypto, cls);
        }
    }

    /**
     * Older ciphered base with a fixed v1.2 prefix. Ciphering, flag handling and error mapping
     * match the 1.3 base, except in executeSync.
     */
    public static abstract class BaseRequestV1_2<T extends BasicRequest> extends
            BasicRequest<T> {

        public BaseRequestV1_2(final IRequestQueue requestQueue, final String url,
                               final IMessageCrypto messageCrypto,
                               final Class<?> cls) {

            // Unlike the 1.3 base, it has no constructor that takes a version, so subclasses
            // cannot change the prefix.
            super(requestQueue, "v1.2/" + url
                    + "?os=android&ver=473", cls);

            // The cipher strategy matches the 1.3 one, including the client user id that is put
            // next to the cipher text.
            if (messageCrypto != null) {
                setCipherOperation(new RequestCipherCallback() {

                    @Override
                    public void cypherJsonObject(
                            final JSONObject inputParams,
                            final OnCipheringJsonObjectCallback callback) {
                        json(tag, inputParams);
                        info("Ciphering Request");

                        messageCrypto.encrypt(inputParams.toString(),
                                new IMessageCrypto.EncryptMessageCallback() {

                                    @Override
                                    public void onSuccess(
                                            final String cipherText) {
                                        put("telegramUserId",
                                                UserConfig.getClientUserId());
                                        callback.onSuccess(cipherText);
                                    }

                                    @Override
                                    public void onFailure(
                                            final String errorMessage) {
                                        info("error ciphering Data."
                                                + errorMessage);
                                        callback.onFailure(errorMessage);
                                    }
                                });
                    }

                    @Override
                    public void decipherString(
                            final String inputCipherString,
                            final OnDecipheringJsonObjectCallback callback) {
                        info("deciphering Request");

                        messageCrypto.decrypt(inputCipherString,
                                new IMessageCrypto.DecryptMessageCallback() {
                                    @Override
                                    public void onSuccess(
                                            final String clearText) {
                                        try {
                                            final JSONObject decipheredParams = new JSONObject(
                                                    clearText);
                                            callback.onSuccess(decipheredParams);
                                        } catch (JSONException e) {
                                            callback.onFailure("Error deciphering the payload.");
                                        }
                                    }

                                    @Override
                                    public void onFailure(
                                            final String errorMessage) {
                                        info("error deciphering Data."
                                                + errorMessage);
                                        callback.onFailure(errorMessage);
                                    }
                                });
                    }

                });
            }
        }

        /**
         * Same success and failure handling as the 1.3 base, with the callback receiving this 1.2
         * request.
         */
        @Override
        protected GemsJsonObjectRequest createJsonRequest(
                final JSONObject params, final boolean shouldDecipher,
                final Callback<T> callback) {
            IGemsApiResponse.Success successBlock = new IGemsApiResponse.Success() {

                @Override
                public void success(final JSONObject response) {
                    info("Server Request Success");
                    json("RESPONSE SUCCESS", response);
                    decipherParams(response, new DecipherCallback() {

                        @Override
                        public void onSuccess(final JSONObject decipheredParams) {
                            debug("decipheredParams : " + decipheredParams);
                            final boolean success = decipheredParams
                                    .optBoolean("success");
                            if (success) {
                                final boolean internalSuccess = parseSuccess(decipheredParams);
                                didParseResults = true;
                                if (internalSuccess) {
                                    if (callback != null) {
                                        callback.onSuccess((T) BaseRequestV1_2.this);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure((T) BaseRequestV1_2.this);
                                    }
                                }

                            } else {
                                final String status = decipheredParams
                                        .optString("status");
                                final String message = decipheredParams
                                        .optString("message");
                                error = parseErrorStatus(status, message);
                                if (callback != null) {
                                    callback.onFailure((T) BaseRequestV1_2.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final String e) {
                            error = e;
                            if (callback != null) {
                                callback.onFailure((T) BaseRequestV1_2.this);
                            }
                        }
                    });
                }
            };

            IGemsApiResponse.Failure failBlock = new IGemsApiResponse.Failure() {
                @Override
                public void fail(String error, final JSONObject response) {
                    info("Server Request Failure");
                    if (response != null) {
                        json("RESPONSE FAILURE", response);
                    }
                    if (error == null) {
                        error = "Internal Server Error (Code: WTF1)";
                    }
                    error("RESPONSE FAILURE  " + error);

                    if (callback != null) {
                        parseFailure(error, response);
                        didParseResults = false;
                        callback.onFailure((T) BaseRequestV1_2.this);
                    }
                }
            };

            return createJsonObjectRequest(params, shouldDecipher,
                    successBlock, failBlock);
        }

        /**
         * As in the 1.3 base, the success flag is not checked here, so ciphered replies reach
         * decipherParams.
         */
        @Override
        protected GemsJsonObjectRequest createJsonObjectRequest(final JSONObject params,
                                                                final boolean shouldDecipher, final IGemsApiResponse.Success successBlock,
                                                                final IGemsApiResponse.Failure failBlock) {
            return createPostJsonRequest(getMethod(), url, params,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            if (successBlock != null) {
                                successBlock.success(response);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError verror) {
                            notifyFailure(tag, verror, failBlock);
                        }
                    });
        }

        // Unhandled exceptions keep the server's message; any other status is reported as is.
        protected String parseErrorStatus(final String status,
                                          final String defaultMessage) {
            String error;
            switch (status) {
                case "UNHANDLED_EXCEPTION":
                    error = defaultMessage;
                    break;
                default:
                    error = status;
                    break;
            }
            return error;
        }

        /**
         * Blocking path like the 1.3 version, but without logging the request first, and with the
         * exception logged on failure.
         */
        public void executeSync(final Callback<T> callback) {
            final RequestFuture<JSONObject> future = RequestFuture
                    .newFuture();
            final JsonObjectRequest request = new JsonObjectRequest(
                    url, params == null ? new JSONObject()
                    : params,
                    future, future);
            // Queues through the GemsApiManager singleton instead of the queue given to the
            // constructor.
            GemsApiManager.getInstance().addRequest(request);
            try {
                final JSONObject object = future.get(getTimeout(),
                        TimeUnit.MILLISECONDS);

                if (object.optBoolean("success", false)) {
                    parseSuccess(object);
                    if (callback != null) {
                        ((Callback) callback).onSuccess(this);
                    }
                } else {
                    final String status = object.optString("status");
                    final String message = object.optString("message");
                    error = parseErrorStatus(status, message);
                    if (callback != null) {
                        ((Callback) callback).onFailure(this);
                    }
                }
            } catch (InterruptedException | ExecutionException
                    | TimeoutException e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                LoggerImpl.logException(tag, e);
                error = e.getLocalizedMessage();
                if (callback != null) {
                    ((Callback) callback).onFailure(this);
                }
            }
        }
    }

    /**
     * Base for the v1 endpoints. It puts credentials into the body at construction, checks the
     * success flag at transport level and has no ciphering.
     */
    public static abstract class BaseRequestV1<T extends BasicRequest> extends BasicRequest<T> {

        public BaseRequestV1(final IRequestQueue queue, final String url, final String token,
                             final String auth,
                             final Class<?> cls) {
            super(queue, "v1/" + url + "?os=android&ver=473", cls);
            // The token and auth are put as given; if either is null, org.json removes the key
            // instead of sending null.
            put("gemsUserId", token);
            put("deviceAuth", auth);
        }

        @Override
        protected GemsJsonObjectRequest createJsonObjectRequest(final JSONObject params,
                                                                final boolean shouldDecipher, final IGemsApiResponse.Success successBlock,
                                                                final IGemsApiResponse.Failure failBlock) {
            return createPostJsonRequest(getMethod(), url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // getBoolean throws when the flag is missing or not a boolean,
                                // which leads to the generic invalid-response failure below.
                                final boolean success = response.getBoolean("success");

                                if (success) {
                                    if (successBlock != null) {
                                        successBlock.success(response);
                                    }
                                } else {
                                    // A false flag takes its text from the error field, falling
                                    // back to a fixed message when that field is empty.
                                    String error = response.optString("error");
                                    if (error == null || error.isEmpty()) {
                                        error = "Server failed with an unknown error.";
                                    }
                                    if (failBlock != null) {
                                        failBlock.fail(error, response);
                                    }
                                }
                            } catch (final JSONException e) {
                                String error = "Invalid response from server, try again later.";
                                if (failBlock != null) {
                                    failBlock.fail(error, response);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError verror) {
                            notifyFailure(tag, verror, failBlock);
                        }
                    });
        }
    }

    /**
     * Base for the unversioned endpoints. Credentials are added when they are non-empty, and a
     * false success flag is reported through the status field.
     */
    public static abstract class BaseRequestV0<T extends BasicRequest> extends
            BasicRequest<T> {

        public BaseRequestV0(final IRequestQueue requestQueue, final String url, final Class<?> cls) {
            // Adds apiver=1 to the same fixed client query used by the versioned bases.
            super(requestQueue, url + "?os=android&ver=473&apiver=1",
                    cls);

            final String token = GemsUserConfig.getGemUserId();
            final String auth = GemsUserConfig.getGemsDeviceAuth();

            // Empty or null stored credentials are left out instead of being sent empty, so a
            // signed-out client can still call these endpoints.
            if (token != null && !token.isEmpty()) {
                put("gemsUserId", token);
            }

            if (auth != null && !auth.isEmpty()) {
                put("deviceAuth", auth);
            }
        }

        @Override
        protected GemsJsonObjectRequest createJsonObjectRequest(final JSONObject params,
                                                                final boolean shouldDecipher, final IGemsApiResponse.Success successBlock,
                                                                final IGemsApiResponse.Failure failBlock) {
            GemsJsonObjectRequest request = null;
            // The credentials are read again at send time, so values stored after this request was
            // built still reach the server.
            final String token = GemsUserConfig.getGemUserId();
            final String auth = GemsUserConfig.getGemsDeviceAuth();

            try {
                if (token != null && !token.isEmpty()) {
                    params.put("gemsUserId", token);
                }

                if (auth != null && !auth.isEmpty()) {
                    params.put("deviceAuth", auth);
                }
            } catch (final JSONException e) {
                // On a JSON error the failure block runs and null is returned instead of a
                // request.
                failBlock.fail(e.getLocalizedMessage(), null);
                return request;
            }

            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        final boolean success = response.getBoolean("success");

                        if (success) {
                            if (successBlock != null) {
                                successBlock.success(response);
                            }
                        } else {
                            // optString returns an empty string instead of null for a missing
                            // status. An empty status therefore falls through to the generic
                            // message, and a non-empty status becomes the error text.
                            String status = response.optString("status");
                            String error;
                            if (status != null) {
                                error = status;
                            } else {
                                error = response.optString("error");
                            }
                            if (error == null || error.isEmpty()) {
                                error = "Server failed with an unknown error.";
                            }
                            if (failBlock != null) {
                                failBlock.fail(error, response);
                            }
                        }
                    } catch (final JSONException e) {
                        String error = "Invalid response from server, try again later.";
                        if (failBlock != null) {
                            failBlock.fail(error, response);
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError verror) {
                    notifyFailure(tag, verror, failBlock);
                }
            };
            request = createPostJsonRequest(getMethod(), url, params, success,
                    errorListener);
            return request;
        }
    }

    /**
     * Common core of every request. It owns the params, URL, log tag, error text and cipher
     * strategy, and execute ties ciphering, debug answers and queueing together.
     */
    public static abstract class BasicRequest<T extends BasicRequest> {

        /**
         * Holds the last failure reason that getError() reports. The placeholder stays in place
         * until a failure path overwrites it.
         */
        public String error = "request failure";

        /**
         * Built from the class passed to the constructor plus "Request", for example
         * ExchangesRates gives "ExchangeRatesRequest", and used for every log line of this
         * instance.
         */
        protected final String tag;

        /**
         * Request body built by put calls. cipherParams replaces it with the cipher wrapper when a
         * cipher strategy is set.
         */
        protected JSONObject params = new JSONObject();

        protected String url;

        /**
         * When true, execute skips the network and answers through onDebug.
         */
        private boolean debug;

        /**
         * Guards against running an instance twice once a reply has been parsed. Failure paths
         * reset it, so a request that failed may be executed again.
         */
        protected boolean didParseResults;

        /**
         * Chooses whether debug answers report success or failure.
         */
        private boolean debugType;

        /**
         * Cleared by put when a value cannot be stored. execute then fails the call with "Error
         * Constructing Request" instead of sending it.
         */
        private boolean isParamsOk = true;

        /**
         * Null unless a versioned base installed a strategy. It decides whether bodies are
         * encrypted and whether replies are deciphered.
         */
        private RequestCipherCallback cipherOperationCallback;

        protected final IRequestQueue mRequestQueue;

        public BasicRequest(final IRequestQueue requestQueue, final String url, final Class<?> cls) {
            // The version path and query from the subclass are appended to the fixed API host.
            this.url = "https://api.mimerel.org/" + url;
            tag = cls.getSimpleName()
                    + "Request";
            mRequestQueue = requestQueue;
            // Debug mode starts off, so requests go to the network unless setDebug is called
            // before execute.
            setDebug(false);
            setDebugType(GemsApiConfig.isDebugModeTypeSuccess());
        }

        public String getError() {
            return error;
        }

        protected void setDebug(final boolean debug) {
            this.debug = debug;
        }

        protected void setDebugType(final boolean type) {
            debugType = type;
        }

        public void execute() {
            execute(null);
        }

        /**
         * Runs the request asynchronously. It ciphers params first, then either fails for bad
         * params, answers through onDebug in debug mode, or builds, configures and queues the
         * Volley request.
         */
        public void execute(final Callback<T> callback) {
            // A reply on this instance was already parsed; the getters would otherwise be filled a
            // second time.
            if (didParseResults) {
                throw new RuntimeException(
                        "Can't execute request has finished");
            }
            cipherParams(params, new CypherCallback() {

                @Override
                public void onSuccess(final JSONObject cipheredParams,
                                      final boolean shouldDecipher) {
                    if (!isParamsOk) {
                        error = "Error Constructing Request";
                        if (callback != null) {
                            callback.onFailure((T) BasicRequest.this);
                        }
                    } else {
                        info("Firing Server Request");
                        // params is read here instead of the callback argument; both refer to the
                        // same object, because cipherParams either keeps params or replaces it
                        // before reporting success.
                        json("REQUEST", params);

                        if (debug) {
                            debug("Debug " + url);
                            if (callback != null) {
                                // onDebug runs only when a callback is present; a fire-and-forget
                                // execute in debug mode does nothing.
                                onDebug(debugType);
                                if (debugType) {
                                    callback.onSuccess((T) BasicRequest.this);
                                } else {
                                    callback.onFailure((T) BasicRequest.this);
                                }
                            }
                        } else {
                            final Request request = createJsonRequest(params,
                                    shouldDecipher, callback);
                            // The timeout comes from getTimeout(), retries are set to zero and the
                            // backoff multiplier is 1.0, so one slow reply fails the call instead
                            // of being sent again.
                            request.setRetryPolicy(
                                    new DefaultRetryPolicy((int) getTimeout(),
                                            0,
                                            1.0f)
                            );
                            mRequestQueue.addRequest(request);
                        }
                    }
                }

                @Override
                public void onFailure(final String message) {
                    error = message;
                    if (callback != null) {
                        callback.onFailure((T) BasicRequest.this);
                    }
                }
            });
        }

        protected BasicRequest<T> setCipherOperation(
                final RequestCipherCallback cypheringCallback) {
            this.cipherOperationCallback = cypheringCallback;
            return this;
        }

        /**
         * Default success and failure blocks, used by the v0 and v1 bases. On a false flag the
         * error comes from the error field, and nothing is processed when there is no callback.
         */
        protected GemsJsonObjectRequest createJsonRequest(final JSONObject params,
                                                          final boolean shouldDecipher, final Callback<T> callback) {
            IGemsApiResponse.Success successBlock = new IGemsApiResponse.Success() {
                @Override
                public void success(final JSONObject response) {
                    info("Server Request Success");
                    json("RESPONSE SUCCESS", response);

                    decipherParams(response, new DecipherCallback() {
                        @Override
                        public void onSuccess(final JSONObject decipheredParams) {
                            final boolean success = decipheredParams
                                    .optBoolean("success");

                            // With no callback even the parse is skipped, so the getters stay
                            // empty and didParseResults remains false.
                            if (callback != null) {
                                if (success) {
                                    final boolean internalSuccess = parseSuccess(decipheredParams);
                                    didParseResults = true;
                                    if (internalSuccess) {
                                        callback.onSuccess((T) BasicRequest.this);
                                    } else {
                                        callback.onFailure((T) BasicRequest.this);
                                    }
                                } else {
                                    // A false flag without an error field stores a fixed
                                    // description instead of an empty string.
                                    error = decipheredParams.optString("error",
                                            "Invalid Error description");
                                    callback.onFailure((T) BasicRequest.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final String e) {
                            error = e;
                            if (callback != null) {
                                callback.onFailure((T) BasicRequest.this);
                            }
                        }
                    });

                }
            };

            IGemsApiResponse.Failure failBlock = new IGemsApiResponse.Failure() {
                @Override
                public void fail(String error, final JSONObject response) {
                    info("Server Request Failure");
                    if (response != null) {
                        json("RESPONSE FAILURE", response);
                    }
                    if (error == null) {
                        error = "Internal Server Error (Code: WTF1)";
                    }
                    error("RESPONSE FAILURE  " + error);

                    // Stores the error and resets didParseResults only when a callback exists;
                    // otherwise the failure is only logged.
                    if (callback != null) {
                        parseFailure(error, response);
                        didParseResults = false;
                        callback.onFailure((T) BasicRequest.this);
                    }
                }
            };

            return createJsonObjectRequest(params, shouldDecipher,
                    successBlock, failBlock);
        }

        /**
         * Each version base overrides this. Calling the base version directly throws, so every
         * concrete request must inherit from one of those bases.
         */
        protected GemsJsonObjectRequest createJsonObjectRequest(final JSONObject params,
                                                                final boolean shouldDecipher, final IGemsApiResponse.Success successBlock,
                                                                final IGemsApiResponse.Failure failBlock) {
            throw new RuntimeException("Stub!!!");
        }

        /**
         * Wraps the body through the cipher strategy when one is set and reports whether the reply
         * will need deciphering.
         */
        private void cipherParams(final JSONObject inputObject,
                                  final CypherCallback callback) {
            if (callback == null) {
                // A null callback would lose the result, so it fails fast instead.
                throw new RuntimeException("WTF");
            }

            if (cipherOperationCallback != null) {
                // Replaced before the strategy runs, so the strategy's put and the cipherText put
                // below both go into the new wrapper while the old params are encrypted.
                params = new JSONObject();
                cipherOperationCallback.cypherJsonObject(inputObject,
                        new OnCipheringJsonObjectCallback() {

                            @Override
                            public void onSuccess(final String cipherText) {
                                put("cipherText", cipherText);
                                callback.onSuccess(params, true);
                            }

                            @Override
                            public void onFailure(final String reason) {
                                callback.onFailure(reason);
                            }
                        });
            } else {
                // Without a strategy the original params go out unchanged and shouldDecipher is
                // false.
                callback.onSuccess(inputObject, false);
            }
        }

        /**
         * Reverses cipherParams for a reply. It decrypts the cipherText field when both a strategy
         * and that field are present.
         */
        protected void decipherParams(final JSONObject inputObject,
                                      final DecipherCallback callback) {

            if (callback == null) {
                throw new RuntimeException("WTF");
            }
            if (cipherOperationCallback != null) {
                final String cipherText = inputObject.optString("cipherText",
                        null);

                // A reply without cipherText, such as a plain error reply, is passed through as it
                // is even on a ciphered request.
                if (cipherText != null && !cipherText.isEmpty()) {
                    cipherOperationCallback.decipherString(cipherText,
                            new OnDecipheringJsonObjectCallback() {

                                @Override
                                public void onSuccess(
                                        final JSONObject cipheredParams) {
                                    callback.onSuccess(cipheredParams);
                                }

                                @Override
                                public void onFailure(final String reason) {
                                    callback.onFailure(reason);
                                }
                            });
                } else {
                    callback.onSuccess(inputObject);
                }
            } else {
                callback.onSuccess(inputObject);
            }
        }

        /**
         * Records the failure text and logs the raw reply when there is one.
         */
        protected void parseFailure(final String error, final JSONObject response) {
            this.error = error;
            if (response != null) {
                error(response.toString());
            }
        }

        /**
         * Fills the subclass's result fields from a reply whose success flag was true; returning
         * false turns the call into a failure.
         */
        protected abstract boolean parseSuccess(final JSONObject response);

        /**
         * Fills the result fields with canned values when debug mode is on; the argument says
         * whether a success or failure answer is being simulated.
         */
        abstract void onDebug(final boolean success);

        /**
         * POST unless overridden; GetActiveTelebots is the only request here that uses GET.
         */
        int getMethod() {
            return Request.Method.POST;
        }

        /**
         * Ten seconds by default. It serves both as the Volley timeout in execute and as the
         * future wait in executeSync.
         */
        protected long getTimeout() {
            return TimeUnit.SECONDS.toMillis(10);
        }

        /**
         * Adds one body field. Any JSONException is logged and marks the whole request as
         * unsendable instead of propagating out of a constructor.
         */
        protected void put(final String name, final Object value) {
            try {
                params.put(name, value);
            } catch (final JSONException e) {
                isParamsOk = false;
                logException(e);
            }
        }

        protected void error(final String message) {
            LoggerImpl.error(tag, message);
        }

        protected void debug(final String message) {
            LoggerImpl.debug(tag, message);
        }

        protected void json(final String name, final JSONObject json) {
            LoggerImpl.json(tag + "." + name, json);
        }

        protected void info(final String message) {
            LoggerImpl.info(tag, message);
        }

        protected void logException(final Exception e) {
            LoggerImpl.logException(this.tag, e);
        }

        /**
         * Despite its name, it uses whatever method it is given. Caching is switched off so each
         * call reaches the server.
         */
        protected GemsJsonObjectRequest createPostJsonRequest(final int method, final String url,
                                                      final JSONObject params, final Response.Listener<JSONObject> success,
                                                      final Response.ErrorListener errorListener) {

            LoggerImpl.debug(tag, url);
            GemsJsonObjectRequest request = new GemsJsonObjectRequest(method, url,
                    params, success, errorListener);
            request.setShouldCache(false);

            return request;
        }
    }

    /**
     * JsonObjectRequest variant that replaces Volley's default headers with a fixed client
     * User-agent.
     */
    public static class GemsJsonObjectRequest extends
            JsonObjectRequest {

        public GemsJsonObjectRequest(final int method, final String url,
                                     final JSONObject jsonRequest,
                                     final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            final Map<String, String> headers = new HashMap<>();
            headers.put("User-agent", String.format("GetGems %d", 473));
            return headers;
        }
    }


}
