package org.mimerel.data.net;

import io.swagger.client.model.AvaliableBonus;
import io.swagger.client.model.ExchangeRate;
import io.swagger.client.model.ProductByType;
import io.swagger.client.model.ReferralStat;
import io.swagger.client.model.ReferralStats;
import io.swagger.client.model.Success;
import io.swagger.client.model.SuccessExtended;
import io.swagger.client.model.UserBalance;
import io.swagger.client.model.UserChannelStatus;
import io.swagger.client.model.UserDepositAddress;
import io.swagger.client.model.UserGemsIds;
import io.swagger.client.model.UserLedger;
import io.swagger.client.model.UserTransaction;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Each call returns an RxJava Observable, and callers chain on the value it emits.
 * AdvertiseDataStore uses only getUserChannels, setUserChannels and setChannelAdSeen, and it never
 * reads the contents of the returned Success: any emitted item counts as the server accepting the
 * change. setUserChannels takes an int channel id while setChannelAdSeen takes a long, so callers
 * narrow ids with intValue() and channel ids must fit in an int for the first call. A null or
 * empty getUserChannels result is treated as "nothing to sync", not as "unsubscribe from
 * everything". Monetary amounts travel as BigDecimal so that fractional asset values keep their
 * exact scale. In sendAsset, the receiver map is keyed by Telegram user id, so each receiver can
 * appear once with one amount.
 */
public interface IGemsApi {
    /**
     * keep user alive
     *
     * @return Observable<Success>
     */
    Observable<Success> keepAlive();

    /**
     * register google play services registration id for push notifications
     */
    Observable<Success> setGcmToken(String gcmToken);

    /**
     * Set inviter id
     * @param userId telegram user-id
     * @return Observable<Success>
     */
    Observable<Success> setInviter(String userId);

    /**
     * Get the inviter id
     * @return Observable<ReferralStat>
     */
    Observable<ReferralStat> getInviter();

    /**
     * Get user inviter's statistics
     *
     * @return Observable<ReferralStats>
     */
    Observable<ReferralStats> getReferralStatistics();

    /**
     * Issue available bonus for user id
     * @param code String
     * @return Observable<Success>
     */
    Observable<Success> issueBonus(String code);

    /**
     * Get the users which are gems users
     *
     * @param userIds telegram user ids
     * @return Observable<UserGemsIds>
     */
    Observable<UserGemsIds> getUsersData(List<String> userIds);

    /**
     * Get an available bonuses for current user
     * @return Observable returns available bonuses
     */
    Observable<List<AvaliableBonus>> getAvailableBonuses();

    /**
     * Get user balance in all assets
     *
     * @return Observable
     */
    Observable<UserBalance> getBalance();

    /**
     * Send an asset to telegram users
     *
     * @param ledgerType which type asset you want to send
     * @param receiverTelegramIds map of telegram user id and how much you want to send
     * @param message  String Message for the user when they get money
     * @param messageId long message id
     * @return Observable<SuccessExtended>
     */
    Observable<SuccessExtended> sendAsset(String ledgerType, Map<String, BigDecimal> receiverTelegramIds,
                                    String message, long messageId);

    /**
     * Purchase an item with an asset
     *
     * @param transactionType which type asset you want to send
     * @param itemUrl which item you want to purchase
     * @param txId which transaction you want to send
     * @param messageId message id
     * @return Observable<SuccessExtended>
     */
    Observable<SuccessExtended> purchaseWithAsset(String transactionType, String itemUrl, String txId,
                                                   long messageId);

    /**
     * Get an available gift cards
     * @return Observable<List<ProductByType>> returns list of gift cards
     */
    Observable<List<ProductByType>> getAvailableGiftCards();

    /**
     * Get an available sticker in store
     * @return Observable<List<ProductByType>> returns list of sticker store
     */
    Observable<List<ProductByType>> getAvailableStickerStore();

    /**
     * Withdraw an asset to bitcoin wallet
     *
     * @param txHash hash code of current process
     * @param bitcoinAddress bitcoin address for receiving bitcoins
     * @param withdrawType the type of withdrawal
     * @param amount bitcoin amount that you want to withdraw
     * @param messageId message id
     * @return Observable<SuccessExtended>
     */
    Observable<SuccessExtended> withdrawAsset(String txHash, String bitcoinAddress, String withdrawType,
                                               BigDecimal amount, long messageId);

    /**
     * Send an bitcoin address
     *
     * @param bitcoinAddress String, bitcoin address as String
     * @return Observable<Success>
     */
    Observable<Success> setBitcoinAddress(String bitcoinAddress);

    /**
     * Get transactions of user ledger
     *
     * @param before int returns records before to some type of data
     * @param limit int how much rows do you want to get as maximum
     * @param skip how much rows do you want to pass
     * @return records of ledger index
     */
    Observable<List<UserTransaction>> getTransactions(int before, int limit, long skip);

    /**
     * Get the user's ledger index to synchronize
     *
     * @return ledger index
     */
    Observable<UserLedger> getLedgerIndex();

    /**
     * gets all the exchange rates
     * @return a list of exchange rates
     */
    Observable<List<ExchangeRate>> getExchangeRates();

    /**
     * get deposit address of asset will be received
     *
     * @param assetType which type asset will be received
     * @return deposit address
     */
    Observable<UserDepositAddress> getDepositAddress(String assetType);

    /**
     * Get all channels of user
     *
     * @return all user channels
     */
    Observable<List<UserChannelStatus>> getUserChannels();

    /**
     * Set user channel state
     *
     * @param channelId integer channel id
     * @param channelName String channel name
     * @param state Boolean channel state
     * @return Observable<Success> state is success or not
     */
    Observable<Success> setUserChannels(int channelId, String channelName, boolean state);

    /**
     * Set user last seen channel of ledger index to notify server
     *
     * @param channelId long, channel id
     * @param ledgerIndex long, ledger index
     * @return Observable<Success> state is success or not
     */
    Observable<Success> setChannelAdSeen(long channelId, long ledgerIndex);

}
