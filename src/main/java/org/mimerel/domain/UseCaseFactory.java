/*
 * Creates use cases on demand, each a new object bound to the data store or helper it works on.
 * Stores come from the library's DataLayer, which is read again on every call. A use case
 * therefore gets the stores current when it is built, and one built earlier keeps the stores it
 * was given. Bitcoin variants take the bitcoin wallet store and gem variants the gem wallet store.
 * Paired methods, such as the balance, fee, history and sync ones, differ only in that store.
 */
package org.mimerel.domain;

import android.content.Context;

import org.mimerel.GetGemsLib;
import org.mimerel.ITelegramHelper;
import org.mimerel.data.DataLayer;
import org.mimerel.data.net.GemsApi;
import org.mimerel.data.net.MigrationApiController;
import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.domain.useCases.offline.BitcoinReceived;
import org.mimerel.domain.useCases.offline.BtcDownloadChainUseCase;
import org.mimerel.domain.useCases.offline.DisableBitcoinSpvClient;
import org.mimerel.domain.useCases.offline.EnableBitcoinSpvClient;
import org.mimerel.domain.useCases.offline.GenerateBitcoinPassphrase;
import org.mimerel.domain.useCases.offline.GetBitcoinPassphrase;
import org.mimerel.domain.useCases.offline.InviteBannerUseCases;
import org.mimerel.domain.useCases.online.AdChannelGetAllUseCase;
import org.mimerel.domain.useCases.online.AdChannelSubscriptionUseCase;
import org.mimerel.domain.useCases.online.AdChannelSyncUseCase;
import org.mimerel.domain.useCases.online.CalcNetworkFee;
import org.mimerel.domain.useCases.online.CreateAddressQr;
import org.mimerel.domain.useCases.online.GetAuthenticationBot;
import org.mimerel.domain.useCases.online.GetAvailableBonusesUseCase;
import org.mimerel.domain.useCases.online.GetAvailableGiftCards;
import org.mimerel.domain.useCases.online.GetAvailableStickers;
import org.mimerel.domain.useCases.online.GetBalancesUseCase;
import org.mimerel.domain.useCases.online.GetBtcDepositAddress;
import org.mimerel.domain.useCases.online.GetDepositAddress;
import org.mimerel.domain.useCases.online.GetExchangeRates;
import org.mimerel.domain.useCases.online.GetGemsUserData;
import org.mimerel.domain.useCases.online.GetInviterCandidatesUseCase;
import org.mimerel.domain.useCases.online.GetReferralStatisticsUseCase;
import org.mimerel.domain.useCases.online.GetReferralUseCase;
import org.mimerel.domain.useCases.online.GetTransactionHistory;
import org.mimerel.domain.useCases.online.GetUserBitcoinData;
import org.mimerel.domain.useCases.online.IsAddressFromPassphrase;
import org.mimerel.domain.useCases.online.IssueBonusUseCase;
import org.mimerel.domain.useCases.online.LoadAndSyncAllUsersFromTelegramDatabaseUseCase;
import org.mimerel.domain.useCases.online.MigrateBitcoinWallet;
import org.mimerel.domain.useCases.online.ProcessTransaction;
import org.mimerel.domain.useCases.online.PurchaseProductGems;
import org.mimerel.domain.useCases.online.ReferralTrackUseCase;
import org.mimerel.domain.useCases.online.SendFundsBtc;
import org.mimerel.domain.useCases.online.SendFundsGems;
import org.mimerel.domain.useCases.online.SendGcmToken;
import org.mimerel.domain.useCases.online.SetBtcAddress;
import org.mimerel.domain.useCases.online.SetInviterUseCase;
import org.mimerel.domain.useCases.online.SyncWalletData;
import org.mimerel.domain.useCases.online.UpdateTelegramUsername;
import org.mimerel.domain.useCases.online.WithdrawBtcFunds;
import org.mimerel.domain.useCases.online.WithdrawGemsFunds;
import org.mimerel.getgems.R;

/**
 * Builds a new use case on every call, wired to the stores of the current DataLayer (so
 * GetGemsLib.init must have run) and to the helpers of the configuration.
 */
public class UseCaseFactory {
    /**
     * The factory has no fields of its own, so the single instance exists only to spare
     * allocations.
     */
    private static UseCaseFactory sInstance;

    public static UseCaseFactory getInstance() {
        // This check is not synchronized. Two threads racing here may each build a factory, and
        // since the instances hold no state, either one serves.
        if (sInstance == null) sInstance = new UseCaseFactory();
        return sInstance;
    }

    /**
     * Read through GetGemsLib on every call instead of being cached, so the next use case created
     * picks up a replaced DataLayer.
     */
    private DataLayer data() {
        return GetGemsLib.getInstance().getDataLayer();
    }

    /**
     * The cast narrows the store to the concrete bitcoin class the bitcoin use cases take. It
     * throws ClassCastException if the data layer returns another type.
     */
    private BtcWalletDataStore btc() {
        return (BtcWalletDataStore) data().getBtcWalletDataStore();
    }

    /**
     * All three ad channel use cases are built on the same advertise store.
     */
    public AdChannelGetAllUseCase createAdChannelGetAllUseCase() {
        return new AdChannelGetAllUseCase(data().getAdvertiseDataStore());
    }

    public AdChannelSubscriptionUseCase createAdChannelSubscribeUseCase() {
        return new AdChannelSubscriptionUseCase(data().getAdvertiseDataStore());
    }

    public AdChannelSyncUseCase createAdChannelSyncUseCase() {
        return new AdChannelSyncUseCase(data().getAdvertiseDataStore());
    }

    public BitcoinReceived createBitcoinReceived() {
        // GetGemsLib.sContext is read directly, so it must already be set when this is called.
        return new BitcoinReceived(GetGemsLib.sContext, btc(), GetGemsLib.getInstance().getNotificationFactory());
    }

    public SetBtcAddress createBitcoinSetAddress() {
        return new SetBtcAddress(btc());
    }

    /**
     * One use case class serves both wallets, and the store passed in decides which wallet the fee
     * is for.
     */
    public CalcNetworkFee createBtcCalcFee() {
        return new CalcNetworkFee(btc());
    }

    public CalcNetworkFee createGemsCalcFee() {
        return new CalcNetworkFee(data().getGemWalletDataStore());
    }

    /** Each wallet's QR code is drawn in that wallet's colour. */
    public CreateAddressQr createBtcCreateAddressQr() {
        // The single-argument Resources.getColor resolves the color without a theme.
        return new CreateAddressQr(GetGemsLib.sContext.getResources().getColor(R.color.btc));
    }

    public CreateAddressQr createGemsCreateAddressQr() {
        return new CreateAddressQr(GetGemsLib.sContext.getResources().getColor(R.color.gems));
    }

    public BtcDownloadChainUseCase createBtcDownloadChainUseCase() {
        return new BtcDownloadChainUseCase(btc());
    }

    public GetBalancesUseCase createBtcGetBalance() {
        return new GetBalancesUseCase(btc());
    }

    public GetBalancesUseCase createGemGetBalance() {
        return new GetBalancesUseCase(data().getGemWalletDataStore());
    }

    /**
     * Declared as GetDepositAddress but built as its GetBtcDepositAddress subtype, so callers
     * handle both wallets through one type.
     */
    public GetDepositAddress createBtcGetDepositAddress() {
        return new GetBtcDepositAddress(btc());
    }

    public GetDepositAddress createGemGetDepositAddress() {
        return new GetDepositAddress(data().getGemWalletDataStore());
    }

    /**
     * Bitcoin sends also get the user store, while the gem send gets only the gem store.
     */
    public SendFundsBtc createBtcSendFunds() {
        return new SendFundsBtc(btc(), data().getUserDataStore());
    }

    public WithdrawBtcFunds createBtcWithdrawFunds() {
        return new WithdrawBtcFunds(btc());
    }

    public WithdrawGemsFunds createGemsWithdrawFunds() {
        return new WithdrawGemsFunds(data().getGemWalletDataStore());
    }

    public SendFundsGems createGemsSendAsset() {
        return new SendFundsGems(data().getGemWalletDataStore());
    }

    public PurchaseProductGems createGemsPurchaseProduct() {
        return new PurchaseProductGems(data().getGemWalletDataStore());
    }

    public DisableBitcoinSpvClient createDisableBitcoinSpvClient() {
        return new DisableBitcoinSpvClient(btc());
    }

    /**
     * Builds the enabling use case on the same bitcoin store that createDisableBitcoinSpvClient
     * uses.
     */
    public EnableBitcoinSpvClient createSetupBitcoinSpvClient() {
        return new EnableBitcoinSpvClient(btc());
    }

    public GenerateBitcoinPassphrase createGenerateBitcoinPassphrase() {
        return new GenerateBitcoinPassphrase(btc());
    }

    public GetBitcoinPassphrase createGetBitcoinPassphrase() {
        return new GetBitcoinPassphrase(btc());
    }

    public IsAddressFromPassphrase createIsAddressFromPassphrase() {
        return new IsAddressFromPassphrase(btc());
    }

    /**
     * Each use case gets a new MigrationApiController. That class has no fields and builds its own
     * Retrofit service on every verifyPin call.
     */
    public MigrateBitcoinWallet createMigrateBitcoinWallet() {
        return new MigrateBitcoinWallet(btc(), new MigrationApiController());
    }

    /**
     * Gets the API client itself instead of a store, obtained with the library's context.
     */
    public GetAuthenticationBot createGetAuthenticationBot() {
        return new GetAuthenticationBot(GemsApi.getInstance(GetGemsLib.sContext));
    }

    public GetAvailableBonusesUseCase createGetAvailableBonuses() {
        return new GetAvailableBonusesUseCase(data().getRewardDataStore());
    }

    /**
     * The only bonus use case that also receives the gem wallet store next to the reward store.
     */
    public IssueBonusUseCase createIssueBonus() {
        return new IssueBonusUseCase(data().getRewardDataStore(), data().getGemWalletDataStore());
    }

    public GetAvailableGiftCards createGetAvailableGiftCards() {
        return new GetAvailableGiftCards(data().getProductsDataStore());
    }

    public GetAvailableStickers createGetAvailableStickers() {
        return new GetAvailableStickers(data().getProductsDataStore());
    }

    /**
     * Both histories come from one use case class, with the store choosing the wallet. Their
     * stored rows cannot collide because Transaction ids put the currency hash in the high 32
     * bits.
     */
    public GetTransactionHistory createGetBtcTransactions() {
        return new GetTransactionHistory(btc());
    }

    public GetTransactionHistory createGetGemTransactions() {
        return new GetTransactionHistory(data().getGemWalletDataStore());
    }

    public GetExchangeRates createGetExchangeRates() {
        return new GetExchangeRates(data().getExchangeRateDataStore());
    }

    public GetGemsUserData createGetGemsUserData() {
        return new GetGemsUserData(data().getUserDataStore());
    }

    public GetUserBitcoinData createGetUserHasBitcoinData() {
        return new GetUserBitcoinData(data().getUserDataStore());
    }

    /**
     * Gets the Telegram user helper as well as the user store.
     */
    public GetInviterCandidatesUseCase createGetInviterCandidatesUseCase() {
        return new GetInviterCandidatesUseCase(data().getUserDataStore(), GetGemsLib.getInstance().getTelegramUserHelper());
    }

    public GetReferralStatisticsUseCase createGetReferralStatistics() {
        return new GetReferralStatisticsUseCase(data().getUserDataStore());
    }

    public GetReferralUseCase createGetReferralUseCase() {
        return new GetReferralUseCase(data().getUserDataStore());
    }

    public SetInviterUseCase createSetInviterUseCase() {
        return new SetInviterUseCase(data().getUserDataStore());
    }

    public ReferralTrackUseCase createReferralTrackUseCase() {
        return new ReferralTrackUseCase(data().getUserDataStore());
    }

    public InviteBannerUseCases createInviteBannerUseCases() {
        return new InviteBannerUseCases(data().getUserDataStore());
    }

    /**
     * The only method with parameters: the context and Telegram helper come from the caller
     * instead of GetGemsLib.
     */
    public LoadAndSyncAllUsersFromTelegramDatabaseUseCase createLoadAndSyncAllUsersFromTelegramDatabaseUseCase(
            Context context, ITelegramHelper telegramHelper) {
        return new LoadAndSyncAllUsersFromTelegramDatabaseUseCase(context, telegramHelper);
    }

    public ProcessTransaction createProcessTransaction() {
        // Takes no constructor arguments, unlike every other use case built here.
        return new ProcessTransaction();
    }

    public SendGcmToken createSendGcmToken() {
        // Needs a context as well as the user store, and uses GetGemsLib.sContext as it stands.
        return new SendGcmToken(GetGemsLib.sContext, data().getUserDataStore());
    }

    public SyncWalletData createSyncBtcWalletData() {
        return new SyncWalletData(btc());
    }

    public SyncWalletData createSyncGemWalletData() {
        return new SyncWalletData(data().getGemWalletDataStore());
    }

    public UpdateTelegramUsername createUpdateTelegramUsername() {
        // Gets only the Telegram user helper, with no data store.
        return new UpdateTelegramUsername(GetGemsLib.getInstance().getTelegramUserHelper());
    }
}
