/*
 * Builds GemRequest objects, all bound to the IRequestQueue taken from
 * GemsApiManager.getInstance() when the factory is constructed. Requests that carry encrypted
 * payloads also get a new IMessageCrypto made by the injected IMessageCryptoStrategy from the
 * caller's passphrase and seed and the server public key read from GemsUserConfig. The other
 * requests receive only the queue and their parameters. Several of the encrypted creators return
 * null instead of a request when no strategy was supplied.
 */
package org.mimerel.api.requests;

import java.util.List;

import org.mimerel.api.GemsApiManager;
import org.mimerel.api.IRequestQueue;
import org.mimerel.api.security.IMessageCryptoStrategy;
import org.mimerel.entities.bonus.BaseBonus;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.messenger.GemsUserConfig;

public class GemRequestFactory {
    /**
     * Strategy used to build a per-request IMessageCrypto; it may be null, in which case several
     * creators return null rather than an encrypted request.
     */
    private IMessageCryptoStrategy mMessageCryptoFactory;
    /**
     * Resolved from the GemsApiManager singleton when the factory is constructed and handed to
     * every request this factory builds.
     */
    private IRequestQueue mIRequestQueue = GemsApiManager.getInstance();

    public GemRequestFactory(IMessageCryptoStrategy messageCryptoFactory){
        this.mMessageCryptoFactory = messageCryptoFactory;
    }

    public GemRequest.CheckUsername createCheckUsername(String username) {
        return new GemRequest.CheckUsername(mIRequestQueue, username);
    }

    public GemRequest.RegisterUser createRegisterUserRequest(String passphrase, byte[] seed, String gemsUserId,
                                                             String gemsUserName, String deviceAuth, String phoneNumber,
                                                             String walletId, String walletAddress, String pinHash) {
        // Returns null when no crypto strategy was supplied, so callers must check the result.
        // Otherwise a new IMessageCrypto is created for this request from the passphrase, the seed
        // and the server public key read from GemsUserConfig at call time.
        return mMessageCryptoFactory == null ? null :
                new GemRequest.RegisterUser(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed,
                        GemsUserConfig.getGemServerPublicKey()),
                        gemsUserId, gemsUserName, deviceAuth, phoneNumber, walletId, walletAddress, pinHash);
    }

    public GemRequest.LoginUser createLoginUserRequest(String passphrase, byte[] seed, String gemsUserId,
                                                       String deviceAuth, String phoneNumber, String walletId, String pinHash) {
        // Builds its IMessageCrypto the same way as the registration request, from the passphrase,
        // the seed and the current server public key.
        return new GemRequest.LoginUser(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed,
                GemsUserConfig.getGemServerPublicKey()),
                gemsUserId, deviceAuth, phoneNumber, walletId, pinHash);
    }

    public GemRequest.Inviter createInviterRequest(String gemsUserId, String gemsDeviceAuth, String inviterGemsUserId) {
        return new GemRequest.Inviter(mIRequestQueue, gemsUserId, gemsDeviceAuth, inviterGemsUserId);
    }

    public GemRequest.VerifyPin createVerifyPinRequest(UserObject appUser, String pinHash) {
        // Empty strings are sent when appUser is null; otherwise the phone and the Telegram id are
        // used, with the id converted to decimal text, so 12345 becomes "12345".
        String phoneNumber = "";
        String telegramUserId = "";
        if (appUser != null) {
            phoneNumber = appUser.mPhone;
            telegramUserId = Integer.toString(appUser.getTelegramId());
        }
        return new GemRequest.VerifyPin(mIRequestQueue, phoneNumber, telegramUserId, pinHash);
    }

    public GemRequest.GetWalletAddress createGetWalletAddressRequest(Transaction transaction) {
        return new GemRequest.GetWalletAddress(mIRequestQueue, transaction);
    }

    public GemRequest.GetBalances createGetBalanceRequest() {
        return new GemRequest.GetBalances(mIRequestQueue);
    }

    public GemRequest.WithdrawFunds createWithdrawFundsRequest(String passphrase, byte[] seed, int ledgerIndex,
                                                               String address, String asset, long amount, String pinHash) {
        // Null when there is no crypto strategy; otherwise the ledger index, destination address,
        // asset, amount and pin hash go into the request alongside a freshly created crypto
        // object.
        return mMessageCryptoFactory == null ? null :
                new GemRequest.WithdrawFunds(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed,
                        GemsUserConfig.getGemServerPublicKey()),
                        ledgerIndex, address, asset, amount, pinHash);
    }

    public GemRequest.SendAsset createSendAssetRequest(String passphrase, byte[] seed, int ledgerIndex,
                                                       String destinationTelegramUserId, String asset, long amount, String pinHash) {
        // Same null rule as withdrawals; here the recipient is identified by a Telegram user id
        // string rather than by an address.
        return mMessageCryptoFactory == null ? null :
                new GemRequest.SendAsset(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed,
                        GemsUserConfig.getGemServerPublicKey()),
                        ledgerIndex, destinationTelegramUserId, asset, amount, pinHash);
    }

    public GemRequest.GetDepositAddress createGetDepositAddressRequest(String asset) {
        return new GemRequest.GetDepositAddress(mIRequestQueue, asset);
    }

    public GemRequest.KeepAliveChat createKeepAliveChat(UserObject appUser, UserObject peerUser, int chatId) {
        return new GemRequest.KeepAliveChat(mIRequestQueue, appUser, peerUser, chatId);
    }

    public GemRequest.KeepAliveUsername createKeepAliveUsername(UserObject appUser) {
        return new GemRequest.KeepAliveUsername(mIRequestQueue, appUser);
    }

    public GemRequest.KeepAliveContacts createKeepAliveContacts(UserObject appUser, List<UserObject> users) {
        return new GemRequest.KeepAliveContacts(mIRequestQueue, appUser, users);
    }

    public GemRequest.GetReferralStatistics createGetReferralStatistics() {
        return new GemRequest.GetReferralStatistics(mIRequestQueue);
    }

    public GemRequest.GetUsersGemIds createGetUsersGemIds(List<Integer> telegramUserIds) {
        return new GemRequest.GetUsersGemIds(mIRequestQueue, telegramUserIds);
    }

    public GemRequest.UserSearch createUserSearch(String query) {
        return new GemRequest.UserSearch(mIRequestQueue, query);
    }

    public GemRequest.GetLedgerIndex createGetLedgerIndexRequest(String passphrase, byte[] seed) {
        // Null without a crypto strategy; the request carries only the queue and a crypto object,
        // with no other parameters.
        return mMessageCryptoFactory == null ? null : new GemRequest.GetLedgerIndex(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed,
                GemsUserConfig.getGemServerPublicKey()));
    }

    public GemRequest.GetRegistrationStatus createGetRegistrationStatus(String telegramUserId){
        return new GemRequest.GetRegistrationStatus(mIRequestQueue, telegramUserId);
    }

    public GemRequest.GetActiveTelebots createGetTelebot(){
        return new GemRequest.GetActiveTelebots(mIRequestQueue);
    }

    public GemRequest.GetUserTransactions createGetUserTransactions(int offset, int limit){
        // The asset is fixed to "GEM"; offset and limit are passed through unchanged for paging.
        return new GemRequest.GetUserTransactions(mIRequestQueue, "GEM", offset, limit);
    }

    public GemRequest.PurchaseWithAsset createPurchaseWithAsset(String passphrase, byte[] seed, int ledgerIndex, String asset, String productId, String pinHash) {
        // Null without a crypto strategy; otherwise it pays for productId with the given asset,
        // using a fresh crypto object like the other encrypted requests.
        return mMessageCryptoFactory == null ? null :
                new GemRequest.PurchaseWithAsset(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed,
                        GemsUserConfig.getGemServerPublicKey()),
                        ledgerIndex, asset, productId, pinHash);
    }

    public GemRequest.IssueBonus createIssueBonus(BaseBonus bonus) {
        return new GemRequest.IssueBonus(mIRequestQueue, bonus);
    }

    public GemRequest.GetAvailableBonuses createGetAvailableBonuses(){
        return new GemRequest.GetAvailableBonuses(mIRequestQueue);
    }

    public GemRequest.MultipleSendAsset createMultipleSendAsset(String passphrase, byte[] seed, int ledgerIndex, List<String> destinationTelegramUserIds, String asset, long amount, String pinHash){
        // A single crypto object and a single amount are shared by the whole list of destination
        // Telegram user ids.
        return new GemRequest.MultipleSendAsset(mIRequestQueue, mMessageCryptoFactory.create(passphrase, seed, GemsUserConfig.getGemServerPublicKey()),ledgerIndex, destinationTelegramUserIds, asset, amount, pinHash);
    }

    public GemRequest.GetAddressesMultipleUsers createGetAddressesMultipleUsers (List<String> telegramUserIds) {
        return new GemRequest.GetAddressesMultipleUsers(mIRequestQueue, telegramUserIds);
    }

    /**
     * Exposes the injected strategy, which may be null, so other code can build its own crypto
     * objects with it.
     */
    public IMessageCryptoStrategy getCryptoStrategy(){
        return mMessageCryptoFactory;
    }

    public GemRequest.SetGcmToken createSetGcmToken(String token) {
        return new GemRequest.SetGcmToken(mIRequestQueue, token);
    }

    public GemRequest.ExchangeRates createExchangeRates() {
        return new GemRequest.ExchangeRates(mIRequestQueue);
    }
}
