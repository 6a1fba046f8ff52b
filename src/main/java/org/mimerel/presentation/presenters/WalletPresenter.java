/*
 * Feeds a wallet screen with gem and bitcoin balances, transaction histories and bitcoin SPV
 * chain-download progress, and handles its refresh, QR-code and send actions. The constructor
 * receives one use case per currency and task. initializeView stores the view, builds every
 * subscription in initObservables, and only then pushes the view into a PublishSubject. Each local
 * data stream is joined with that subject through combineLatest, so no data reaches the view
 * before it has been emitted. User-triggered network calls go through subscribeNetwork with
 * handlers that clear the refresh or progress indicator and turn failures into an alert message.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import org.mimerel.GetGemsLib;
import org.mimerel.ITelegramHelper;
import org.mimerel.data.bitcoin.SPVEvent;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.useCases.offline.BtcDownloadChainUseCase;
import org.mimerel.domain.useCases.online.GetBalancesUseCase;
import org.mimerel.domain.useCases.online.GetDepositAddress;
import org.mimerel.domain.useCases.online.GetExchangeRates;
import org.mimerel.domain.useCases.online.GetTransactionHistory;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IWalletPresenterView;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

public class WalletPresenter extends Presenter<IWalletPresenterView> {
    private static final String TAG = "WalletData.Presenter";
    private final GetBalancesUseCase mGemBalanceUseCase;
    private final GetBalancesUseCase mBtcBalanceUseCase;
    private final GetDepositAddress mGetBtcDepositAddress;
    private final GetDepositAddress mGetGemDepositAddress;
    private final GetTransactionHistory mGemTxUseCase;
    private final GetTransactionHistory mBtcTxHistoryUseCase;
    private final ITelegramHelper mITelegramHelper;
    private final GetExchangeRates mGetExchangeRates;
    private final BtcDownloadChainUseCase mBtcDownloadChainUseCase;
    /**
     * A PublishSubject delivers only to subscribers present when onNext is called. initObservables
     * must therefore subscribe before initializeView emits the view. Otherwise every combineLatest
     * below would lack a view value and nothing would be shown.
     */
    PublishSubject<IWalletPresenterView> mIWalletPresenterViewPublishSubject = PublishSubject.create();
    private Context mContext;
    /**
     * Set by initializeView. The display helpers and error handlers check it for null before
     * touching the view.
     */
    private IWalletPresenterView mView;

    /**
     * The gem and bitcoin variants are separate instances of the same use-case classes. The
     * deposit-address parameters come gem first, then bitcoin, which is the reverse of the field
     * order.
     */
    WalletPresenter(GetBalancesUseCase mGemBalanceUseCase, GetBalancesUseCase mBtcBalanceUseCase,
                    GetDepositAddress mGetGemDepositAddress, GetDepositAddress mGetBtcDepositAddress,
                    GetTransactionHistory mGemTxUseCase, GetTransactionHistory mBtcTxHistoryUseCase,
                    BtcDownloadChainUseCase mBtcDownloadChainUseCase, GetExchangeRates mGetExchangeRates,
                    ITelegramHelper mITelegramHelper) {
        this.mGemBalanceUseCase = mGemBalanceUseCase;
        this.mBtcBalanceUseCase = mBtcBalanceUseCase;
        this.mGetBtcDepositAddress = mGetBtcDepositAddress;
        this.mGetGemDepositAddress = mGetGemDepositAddress;
        this.mGemTxUseCase = mGemTxUseCase;
        this.mBtcTxHistoryUseCase = mBtcTxHistoryUseCase;
        this.mITelegramHelper = mITelegramHelper;
        this.mBtcDownloadChainUseCase = mBtcDownloadChainUseCase;
        this.mGetExchangeRates = mGetExchangeRates;
    }

    @Override
    public void initializeView(IWalletPresenterView view) {
        this.mView = view;
        // Kept as the application context so it stays usable for resource strings after the view's
        // own context goes away.
        this.mContext = mView.getContext().getApplicationContext();
        initObservables();
        mIWalletPresenterViewPublishSubject.onNext(view);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Subscriptions made in initObservables are torn down here, so initializeView must run
        // again before the presenter shows data.
        destroyObservables();
    }

    @Override
    public void initObservables() {
        super.initObservables();
        // This one view observable is shared by all five combined streams below.
        Observable<IWalletPresenterView> viewOb = mIWalletPresenterViewPublishSubject.asObservable();
        // The same use-case instance is switched to the cloud source later in this method and in
        // refreshTransactionHistory. The local observable is therefore built here first, while the
        // flag is false.
        Observable<List<Transaction>> txObservable = mGemTxUseCase.setIsCloudDataSource(false).asObservable();
        // The combiner returns only the second argument, so the view acts purely as a gate. A list
        // emitted before the view waits. Once the view arrives, the latest list is passed on, and
        // each later list passes on immediately with the same view.
        subscribe(Observable.combineLatest(viewOb, txObservable, new Func2<IWalletPresenterView, List<Transaction>, List<Transaction>>() {
            @Override
            public List<Transaction> call(IWalletPresenterView iWalletPresenterView, List<Transaction> transactions) {
                return transactions;
            }
        }).doOnNext(new Action1<List<Transaction>>() {
            @Override
            public void call(List<Transaction> txList) {
                // The list carries no wallet, so the gem wallet is taken from the GetGemsLib
                // singleton.
                showTransactions(GetGemsLib.getInstance().getGemWallet(), txList);
            }
        }));
        // Both balance streams feed showBalance, which reads the currency from the emitted wallet
        // itself.
        Observable<Wallet> observable = mGemBalanceUseCase.setIsCloudDataSource(false).asObservable();
        subscribe(Observable.combineLatest(viewOb, observable, new Func2<IWalletPresenterView, Wallet, Wallet>() {
            @Override
            public Wallet call(IWalletPresenterView iWalletPresenterView, Wallet wallet) {
                return wallet;
            }
        }).doOnNext(new Action1<Wallet>() {
            @Override
            public void call(Wallet wallet) {
                showBalance(wallet);
            }
        }));

        Observable<Wallet> btcObservable = mBtcBalanceUseCase.setIsCloudDataSource(false).asObservable();
        subscribe(Observable.combineLatest(viewOb, btcObservable, new Func2<IWalletPresenterView, Wallet, Wallet>() {
            @Override
            public Wallet call(IWalletPresenterView iWalletPresenterView, Wallet wallet) {
                return wallet;
            }
        }).doOnNext(new Action1<Wallet>() {
            @Override
            public void call(Wallet wallet) {
                showBalance(wallet);
            }
        }));

        Observable<List<Transaction>> txBtcObservable = mBtcTxHistoryUseCase.setIsCloudDataSource(false).asObservable();
        subscribe(Observable.combineLatest(viewOb, txBtcObservable, new Func2<IWalletPresenterView, List<Transaction>, List<Transaction>>() {
            @Override
            public List<Transaction> call(IWalletPresenterView iWalletPresenterView, List<Transaction> transactions) {
                return transactions;
            }
        }).doOnNext(new Action1<List<Transaction>>() {
            @Override
            public void call(List<Transaction> txList) {
                showTransactions(GetGemsLib.getInstance().getBtcWallet(), txList);
            }
        }));

        // The chain download use case has no data-source flag; its events are mapped onto the sync
        // indicator below.
        Observable<SPVEvent> spvEventObservable = mBtcDownloadChainUseCase.asObservable();
        subscribe(Observable.combineLatest(viewOb, spvEventObservable, new Func2<IWalletPresenterView, SPVEvent, SPVEvent>() {
            @Override
            public SPVEvent call(IWalletPresenterView iWalletPresenterView, SPVEvent spvEvent) {
                return spvEvent;
            }
        }).doOnNext(new Action1<SPVEvent>() {
            @Override
            public void call(SPVEvent spvEvent) {
                // Three cases apply. A start event shows "0%" and an end event hides the
                // indicator. Anything else is progress: a getProgress of 42 displays "42%" and is
                // logged as "42 %".
                if (spvEvent.isStart()) {
                    Logger.info(getTag(GetGemsLib.getInstance().getBtcWallet()), "SPV Download Start");
                    if (mView != null) {
                        mView.showSpvSync("0%");
                    }
                } else if (spvEvent.isEnd()) {
                    Logger.info(getTag(GetGemsLib.getInstance().getBtcWallet()), "SPV Download End");
                    if (mView != null) {
                        mView.hideSpvSync();
                    }
                } else {
                    Logger.info(getTag(GetGemsLib.getInstance().getBtcWallet()), "SPV Download Progress %s %%", spvEvent.getProgress());
                    if (mView != null) {
                        mView.showSpvSync(spvEvent.getProgress() + "%");
                    }
                }
            }
        }));

        // Cloud loads run only for an authenticated user. The gem transaction history and exchange
        // rates are always requested. Bitcoin balance and history are requested only when the
        // bitcoin preference is enabled.
        if (mITelegramHelper.isAuthenticated()) {
            mGemTxUseCase.setIsCloudDataSource(true).execute();
            // The refresh indicator turns on at subscription and off on either completion or
            // error, so a failed rate fetch does not leave it spinning.
            subscribeNetwork(mGetExchangeRates.asObservable()
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            mView.setRefreshing(true);
                        }
                    }).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            mView.setRefreshing(false);
                        }
                    }).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mView.setRefreshing(false);
                        }
                    }));
            if (BitcoinPreference.getInstance().isEnabled()) {
                mBtcBalanceUseCase.setIsCloudDataSource(true).execute();
                mBtcTxHistoryUseCase.setIsCloudDataSource(true).execute();
            }
        }

    }

    /**
     * Logs the balance and forwards the whole wallet so the view can decide which currency row to
     * update.
     */
    private void showBalance(Wallet wallet) {
        Logger.info(getTag(wallet), "Balance onNext %s", wallet.getBalance());
        if (mView != null)
            mView.refreshBalances(wallet);
    }

    private void showTransactions(Wallet wallet, List<Transaction> transactions) {
        Logger.info(getTag(wallet), "showing %s transactions", transactions.size());

        if (mView != null)
            mView.showTransactions(transactions, wallet);
    }

    /**
     * Any wallet that is not a GemWallet uses the bitcoin use case. OnlineSubscriber discards the
     * emitted value and only ends the refresh state or reports an error.
     */
    public void refreshBalances(Wallet wallet) {
        Logger.info(getTag(wallet), "refresh %s Balance", wallet.getCurrency().getName());
        subscribeNetwork((wallet instanceof GemWallet ? mGemBalanceUseCase : mBtcBalanceUseCase)
                .setIsCloudDataSource(true).asObservable(), new OnlineSubscriber(wallet, "Balance"));
    }

    public void refreshTransactionHistory(Wallet wallet) {
        Logger.info(getTag(wallet), "refresh %s Transactions", wallet.getCurrency().getName());
        // The offset is reset to 0 before the cloud fetch, so the refresh starts again from the
        // beginning of the history.
        subscribeNetwork((wallet instanceof GemWallet? mGemTxUseCase : mBtcTxHistoryUseCase)
                .setOffset(0).setIsCloudDataSource(true).asObservable(), new OnlineSubscriber(wallet, "Transactions"));
    }

    /**
     * Shows progress, fetches the deposit address, then on completion hides progress and opens the
     * QR screen. The screen receives a bundle whose "type" is the currency name. The fetched value
     * itself is not used here.
     */
    public void onQrImageButtonClick(final Wallet wallet) {
        Logger.info(getTag(wallet), "ON QrImageButtonClick");
        Logger.info(getTag(wallet), "Pressed QR Image "+wallet.getCurrency().getName());
        if (mView != null)
            mView.needShowProgress();
        subscribeNetwork((wallet instanceof GemWallet? mGetGemDepositAddress : mGetBtcDepositAddress).asObservable()
                .doOnError(new OnErrorHandler())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        final Bundle bundle = new Bundle();
                        bundle.putString("type", wallet.getCurrency().getName());
                        if (mView != null) {
                            mView.needHideProgress();
                            mView.openQRCodeActivity(bundle);
                        }
                    }
                }));
    }

    public void onSendMoneyButtonClick(final Wallet wallet) {
        Logger.info(getTag(wallet), "ON SendMoneyButtonClick");
        Logger.info(getTag(wallet), "Pressed Send Money"+wallet.getCurrency().getName());
        // Only bitcoin wallets fetch a deposit address before opening the send screen. Every other
        // wallet opens it at once with the same "type" bundle.
        if (wallet instanceof BtcWallet) {
            GetDepositAddress useCase = mGetBtcDepositAddress;
            subscribeNetwork(useCase.asObservable()
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            mView.needShowProgress();
                        }
                    })
                    .doOnError(new OnErrorHandler())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            mView.needHideProgress();
                            Bundle b = new Bundle();
                            b.putString("type", wallet.getCurrency().getName());
                            mView.openSendToAddressActivity(b);
                        }
                    }));
        } else {
            Bundle b = new Bundle();
            b.putString("type", wallet.getCurrency().getName());
            mView.openSendToAddressActivity(b);
        }
    }

    /**
     * Tags log output with the wallet's currency. For a currency named "btc" with tag "Balance",
     * the tag is "BTC.WalletData.Presenter.WalletData.Presenter.Balance".
     */
    private class OnlineSubscriber extends BaseSubscriber {

        protected final Wallet mWallet;

        public OnlineSubscriber(Wallet wallet, String tag) {
            super(getTag(wallet)+".WalletData.Presenter."+tag);
            this.mWallet = wallet;
        }

        @Override
        public void onError(RxJavaUtil.InternalError e) {
            super.onError(e);
            // A connectivity failure is replaced by the localized no-network string. Any other
            // error shows its readable text.
            String message = e.getReadableText();
            if (mView != null) {
                mView.setRefreshing(false);
                mView.needShowErrorAlert(e.isNetworkConnectivityException() ?
                        mContext.getString(R.string.GemsNoDataHaveNetwork) : message);
            }
        }

        @Override
        public void onCompleted() {
            if (mView != null)
                mView.setRefreshing(false);
        }

        /**
         * Emitted values are ignored on purpose. This subscriber exists only to end the refresh
         * state or report failure.
         */
        @Override
        public void onNext(Object o) {}
    }

    /**
     * Used by the deposit-address flows. It hides the progress dialog rather than the refresh
     * indicator, then shows the same alert text as OnlineSubscriber.
     */
    class OnErrorHandler extends RxJavaUtil.OnError {

        @Override
        public void onError(RxJavaUtil.InternalError e) {
            if (mView != null) {
                mView.needHideProgress();
                String message = e.getReadableText();
                mView.needShowErrorAlert(e.isNetworkConnectivityException() ?
                        mContext.getString(R.string.GemsNoDataHaveNetwork) : message);
            }
        }
    }

    /**
     * Builds the log tag from the upper-cased currency name. For example, "btc" gives
     * "BTC.WalletData.Presenter".
     */
    private static String getTag(Wallet wallet) {
        return wallet.getCurrency().getName().toUpperCase()+"."+TAG;
    }
}
