/*
 * Single access point for building presenters with their use cases from UseCaseFactory and the
 * helper from GetGemsLib.getTelegramHelper. The factory itself is a lazily created singleton.
 * Promotion, wallet and ad-channel presenters are built once and cached in fields, so every later
 * create call returns the same instance with its original dependencies; all other create methods
 * return a new presenter on each call.
 */
package org.mimerel.presentation.presenters;

import org.mimerel.GetGemsLib;
import org.mimerel.domain.UseCaseFactory;

public class PresenterFactory {
    private static PresenterFactory sInstance = null;
    private static final String TAG = PresenterFactory.class.getSimpleName();

    // Lazy creation of singleton objects
    private AdChannelPresenter mAdChannelPresenter;
    private PromotionPresenter mPromotionPresenter;
    private WalletPresenter mWalletPresenter;

    UseCaseFactory mUseCaseFactory;

    /**
     * Created on the first call with UseCaseFactory's own shared instance; later calls return that
     * same object.
     */
    public static PresenterFactory getInstance() {
        if(sInstance == null) {
            sInstance = new PresenterFactory(UseCaseFactory.getInstance());
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private PresenterFactory(UseCaseFactory useCasesFactory) {
        mUseCaseFactory = useCasesFactory;
    }

    public PromotionPresenter createPromotionPresenter() {
        // Built only on the first call; a second call ignores the factory's current use cases and
        // returns the cached presenter.
        if(mPromotionPresenter == null) {
            mPromotionPresenter = new PromotionPresenter(mUseCaseFactory.createGetAvailableBonuses(),
                    mUseCaseFactory.createGemGetBalance(),
                    mUseCaseFactory.createIssueBonus(),
                    GetGemsLib.getInstance().getTelegramHelper());
        }
        return mPromotionPresenter;
    }

    public WalletPresenter createWalletPresenter() {
        if(mWalletPresenter == null) {
            // The wallet presenter gets a balance, deposit address and transaction use case for
            // both gems and BTC, plus chain download and exchange rates; the helper is read from
            // GetGemsLib at this first call.
            mWalletPresenter = new WalletPresenter(mUseCaseFactory.createGemGetBalance(),
                    mUseCaseFactory.createBtcGetBalance(),
                    mUseCaseFactory.createGemGetDepositAddress(),
                    mUseCaseFactory.createBtcGetDepositAddress(),
                    mUseCaseFactory.createGetGemTransactions(),
                    mUseCaseFactory.createGetBtcTransactions(),
                    mUseCaseFactory.createBtcDownloadChainUseCase(),
                    mUseCaseFactory.createGetExchangeRates(),
                    GetGemsLib.getInstance().getTelegramHelper());
        }
        return  mWalletPresenter;
    }

    public AdChannelPresenter createAdChannelPresenter() {
        if(mAdChannelPresenter == null) {
            mAdChannelPresenter = new AdChannelPresenter(mUseCaseFactory.createAdChannelSyncUseCase(),
                    mUseCaseFactory.createAdChannelGetAllUseCase(),
                    GetGemsLib.getInstance().getTelegramHelper());
        }
        return mAdChannelPresenter;
    }

    public GiftCardsPresenter createGiftCardsPresenter() {
        // Not cached: each call yields a separate presenter with a use case taken from
        // createGetAvailableGiftCards at that moment.
        return new GiftCardsPresenter(mUseCaseFactory.createGetAvailableGiftCards());
    }

    public ReferralsPresenter createReferralsPresenter() {
        ReferralsPresenter presenter = new ReferralsPresenter(
                    mUseCaseFactory.createGetReferralStatistics(),
                    mUseCaseFactory.createGetInviterCandidatesUseCase(),
                    mUseCaseFactory.createSetInviterUseCase(),
                    mUseCaseFactory.createGetReferralUseCase());
        return presenter;
    }

    public RequestAssetPresenter createRequestAssetPresenter(String assetName) {
        // assetName is passed through unchanged; the presenter receives both the gems and BTC QR
        // use cases whatever the asset.
        RequestAssetPresenter presenter = new RequestAssetPresenter(assetName,
                mUseCaseFactory.createGemsCreateAddressQr(),
                mUseCaseFactory.createBtcCreateAddressQr());

        return presenter;
    }

    public ChatPresenter createChatPresenter() {
        // Chat, gift-card details, send-funds and stickers presenters each take a transaction use
        // case from createProcessTransaction at creation time.
        ChatPresenter presenter = new ChatPresenter(GetGemsLib.getInstance().getTelegramHelper(),
                mUseCaseFactory.createProcessTransaction(),
                mUseCaseFactory.createInviteBannerUseCases(),
                mUseCaseFactory.createGetGemsUserData());

        return presenter;
    }

    public ProfilePresenter createProfilePresenter() {
        return new ProfilePresenter(mUseCaseFactory.createInviteBannerUseCases(), GetGemsLib.getInstance().getTelegramHelper());
    }

    public GiftCardsDetailsPresenter createGiftCardsDetailsPresenter() {
        return new GiftCardsDetailsPresenter(mUseCaseFactory.createProcessTransaction());
    }

    public SendFundsPresenter createSendFundsPresenter() {
        return new SendFundsPresenter(mUseCaseFactory.createProcessTransaction());
    }

    public StickersPresenter createStickersPresenter() {
        StickersPresenter presenter = new StickersPresenter(mUseCaseFactory.createGetAvailableStickers(),
                mUseCaseFactory.createProcessTransaction());
        return presenter;
    }
}
