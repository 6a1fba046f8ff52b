/*
 * Application-wide singleton that connects the app's lifecycle to the GetGemsLib wallet library,
 * the Branch referral session and background sync use cases. onAppCreate must run first: it stores
 * the application context and gives the library the anonymous configuration before init. The
 * configuration's lazily built collaborators, and the TelegramUserUtil behind it, depend on that
 * stored context. Activity callbacks then open and close the Branch session, toggle PayKey
 * visibility and start deferred syncs. Most network work is guarded by
 * GemsUserConfig.isClientActivated. onRegistrationSuccess runs a larger batch of cloud refreshes
 * once the user has registered.
 */
package org.mimerel.messenger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.mimerel.GetGemsLib;
import org.mimerel.IAuthController;
import org.mimerel.INotificationFactory;
import org.mimerel.IServiceMessenger;
import org.mimerel.ISettingsHelper;
import org.mimerel.ITelegramBotFinder;
import org.mimerel.ITelegramHelper;
import org.mimerel.ITelegramUserHelper;
import org.mimerel.ITxDialogFactory;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.net.AuthenticationController;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.ui.dialogs.DialogFactory;
import org.mimerel.util.Analytics;
import org.mimerel.util.AnalyticsImpl;
import org.mimerel.util.AppConfig;
import org.mimerel.util.KeepAliveUtil;
import org.mimerel.util.Logger;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.NotificationCenterHelper;
import org.mimerel.util.NotificationFactory;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.ServiceMessagesController;
import org.mimerel.util.SharedPrefUtil;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.TelegramUtil;
import org.json.JSONObject;
import org.galrotor.PayKey;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

public class GetGems {
    private final static String TAG = GetGems.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile GetGems sInstance;

    public static final DialogFactory DIALOG_FACTORY = new DialogFactory();
    public static final String ACCOUNT_TYPE = "org.getgemsmessenger.app";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GetGemsLib mGetGemsLib;
    private Context mContext;
    private PresenterFactory mPresenterFactory;
    private boolean mFirstLaunch;
    private AuthenticationController mAuthController;

    /**
     * Created eagerly, so the configuration, the AuthenticationController and
     * getServiceMessagesHelper all share this one instance.
     */
    private ServiceMessagesController mServiceMessagesHelper = new ServiceMessagesController();

    /**
     * The library reads its versions, base URL and helper objects through these getters after
     * setConfiguration in onAppCreate.
     */
    private GetGemsLib.IConfiguration mConfiguration = new GetGemsLib.IConfiguration() {

        @Override
        public String getVersionCode() {
            return String.valueOf(519);
        }

        @Override
        public String getVersionName() {
            return "3.0.2";
        }

        @Override
        public String getBaseUrl() {
            // A "gems.base.url" JVM system property overrides the built-in default endpoint.
            return System.getProperty("gems.base.url", "https://api.messenger-backend.example");
        }

        @Override
        public IServiceMessenger getServiceMessenger() {
            return mServiceMessagesHelper;
        }

        @Override
        public IAuthController getAuthController() {
            // The first call builds the controller and later calls reuse it. It takes mContext, so
            // it must not be requested before onAppCreate. onAppDestroy destroys it.
            if (null == mAuthController) {
                mAuthController = new AuthenticationController(
                        mContext,
                        mServiceMessagesHelper,
                        getTelegramBotFinder(),
                        TelegramUtil.getInstance()
                );
            }

            return mAuthController;
        }

        @Override
        public ITxDialogFactory getDialogFactory() {
            return DIALOG_FACTORY;
        }

        @Override
        public INotificationFactory getNotificationFactory() {
            return NotificationFactory.getInstance();
        }

        @Override
        public String getAppUserTelegramUserId() {
            return String.valueOf(UserConfig.getClientUserId());
        }

        @Override
        public ITelegramUserHelper getTelegramUserHelper() {
            // Returns the same lazily created TelegramUserUtil that getTelegramBotFinder hands
            // out.
            return getTelegramUserUtil();
        }

        @Override
        public ISettingsHelper getSettingsHelper() {
            return TelegramUtil.getInstance();
        }

        @Override
        public ITelegramHelper getTelegramHelper() {
            return TelegramUtil.getInstance();
        }
    };

    private TelegramUserUtil mTelegramUserUtil;

    static {
        // Runs once when the class loads and installs a process-wide RxJava error handler that
        // only prints stack traces.
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                if (null != e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static GetGems getInstance() {
        // A local copy means only one volatile read is needed when the instance already exists.
        GetGems localInstance = sInstance;
        if (localInstance == null) {
            synchronized (GetGems.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new GetGems();
                }
            }
        }

        return localInstance;
    }

    public void onAppCreate(Context context) {
        // The application context is kept instead of the passed one, so the singleton holds no
        // short-lived context.
        mContext = context.getApplicationContext();

        mGetGemsLib = GetGemsLib.getInstance();
        mGetGemsLib.setAnalyticsCallback(new AnalyticsImpl(context, false));
        mGetGemsLib.setLoggingCallback(new LoggerImpl());
        // Callbacks and configuration are set before init so that init can already use them.
        mGetGemsLib.setConfiguration(mConfiguration);
        mGetGemsLib.init(context, false);

        Logger.debug(TAG, "onAppCreate Start");

        NotificationCenterHelper.getInstance().init();

        // Crashlytics gets user identifiers only for an activated client.
        if (GemsUserConfig.isClientActivated()) {
            Crashlytics.setUserIdentifier(SecuredPreference.getInstance().getUserId());
            Crashlytics.setUserName(UserConfig.getCurrentUser().username);
        }

        AppConfig.init();

        Logger.debug(TAG, "onAppCreate End");
    }

    public void onAppDestroy() {
        // Assumes onAppCreate ran, since mGetGemsLib is assigned only there.
        mGetGemsLib.destroy();

        if (null != mAuthController) {
            mAuthController.destroy();
        }

        NotificationCenterHelper.getInstance().destroy();
    }

    public void onActivityCreate() {
        Logger.info(TAG, "onActivityCreate");

        mPresenterFactory = PresenterFactory.getInstance();

        // The flag is set to true again on every activity creation.
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", "show-btc-sync-message", true);

        // mFirstLaunch is set only inside the deferred work, so two creations within the
        // one-second delay both schedule it. No Looper is passed, so the Handler uses the calling
        // thread's Looper.
        if (!mFirstLaunch) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Activation is checked again when the delayed task runs, not when it is
                    // posted.
                    if (GemsUserConfig.isClientActivated()) {
                        Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
                                // Defaults to true, so the first run syncs. The flag is cleared
                                // only in doOnNext, so a sync that errors or emits nothing is
                                // retried on a later launch.
                                Boolean needToSync = SharedPrefUtil.readBoolean(mContext, "gem-shared", "first-ad-sync-update", true);
                                if (needToSync) {
                                    UseCaseFactory.getInstance().createAdChannelSyncUseCase().asObservable()
                                            .doOnNext(new Action1<Object>() {
                                                @Override
                                                public void call(Object o) {
                                                    SharedPrefUtil.saveBoolean(mContext, "gem-shared", "first-ad-sync-update", false);
                                                }
                                            })
                                            .subscribe(new BaseSubscriber(TAG));
                                }


                                ReferralLinkUseCases.generateReferralUrl(mContext, TelegramUserUtil.getAppUser()).subscribe(new BaseSubscriber(TAG));
                                UseCaseFactory.getInstance().createBitcoinSetAddress().execute();
                                UseCaseFactory.getInstance().createUpdateTelegramUsername().execute();
                                // Reached only after the referral, bitcoin-address and username
                                // tasks have been started, so a failure before this point leaves
                                // the deferred work eligible to run again.
                                mFirstLaunch = true;
                                subscriber.onCompleted();
                            }
                        }).compose(RxJavaUtil.<Object>applySchedulers())
                                .subscribe(new BaseSubscriber(TAG));
                    }
                }
            }, 1000);
        }
    }

    public void onActivityStart(final Activity activity) {
        Logger.info(TAG, "onActivityStart");

        final Branch branch = Branch.getInstance(activity);

        // Branch init
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Logger.info(TAG + ".CurrentBranchParams", referringParams.toString());
                    JSONObject branchParams = branch.getFirstReferringParams();
                    Logger.info(TAG + ".FirstBranchParams", branchParams.toString());

                    if (GemsUserConfig.isClientActivated()) {
                        UseCaseFactory.getInstance().createReferralTrackUseCase()
                                .setParams(branchParams).execute();
                    }
                } else {
                    Logger.error(TAG + ".onInitFinished.Error", error.getMessage());
                }
            }
        }, activity.getIntent().getData(), activity);

        // Sync Balance of Gem wallet
        if (GemsUserConfig.isClientActivated()) {
            // The gem balance is refreshed from the cloud only when the client is activated and
            // KeepAliveUtil says a refresh is due.
            if (KeepAliveUtil.needToKeepAlive(mContext)) {
                UseCaseFactory.getInstance().createGemGetBalance().
                        setIsCloudDataSource(true).execute();
            }
        }
    }

    public void onActivityResume() {
        // PayKey is hidden while an activity is in the foreground and shown again from
        // onActivityPause.
        PayKey.getInstance().setShouldShowPayKey(false);
    }

    public void onActivityPause() {
        PayKey.getInstance().setShouldShowPayKey(true);
        // Each pause posts a request to reload users into the contacts subject.
        TelegramUtil.getInstance().postUserContactsPublishSubject(new KeyboardFlowController.LoadUsersRequest());
    }

    public void onActivityStop(Activity activity) {
        Logger.info(TAG, "onActivityStop");

        final Branch branch = Branch.getInstance(activity);
        // Pairs with the initSession call in onActivityStart.
        branch.closeSession();
    }

    public void onActivityDestroy() {

    }

    public void onRegistrationSuccess() {
        // All registration follow-up work runs in one Observable on the schedulers from
        // RxJavaUtil.applySchedulers, and completes once every task has been started.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Update account details on the Android Account Service
                ContactsController.getInstance().checkAppAccount();

                // Receive referral link
                ReferralLinkUseCases.generateReferralUrl(mContext, TelegramUserUtil.getAppUser()).subscribe(new BaseSubscriber(TAG));

                // Register new device
                String pushString = GemsUserConfig.sPushToken;
                // The GCM token is sent only if one was stored; loadConfig defaults it to the
                // empty string.
                if (!TextUtils.isEmpty(pushString)) {
                    UseCaseFactory.getInstance().createSendGcmToken().setToken(pushString).execute();
                }

                // Uses the context-free Branch accessor, which relies on Branch having been
                // initialised with a context earlier.
                JSONObject branchParams = Branch.getInstance().getFirstReferringParams();
                UseCaseFactory.getInstance().createReferralTrackUseCase()
                        .setParams(branchParams).execute();
                UseCaseFactory.getInstance().createGetReferralUseCase().setIsCloudDataSource(true).execute();
                UseCaseFactory.getInstance().createGemGetBalance().setIsCloudDataSource(true).execute();
                UseCaseFactory.getInstance().createGetGemTransactions().setIsCloudDataSource(true).execute();
                UseCaseFactory.getInstance().createGetAvailableBonuses().setIsCloudDataSource(true).execute();
                UseCaseFactory.getInstance().createAdChannelSyncUseCase().execute();
                UseCaseFactory.getInstance().createGetExchangeRates().execute();
                // A forced full sync of users from the Telegram database, tied to the current
                // client user id.
                UseCaseFactory.getInstance().createLoadAndSyncAllUsersFromTelegramDatabaseUseCase(mContext, TelegramUtil.getInstance())
                        .setForce(true)
                        .setAppUserId(UserConfig.getClientUserId())
                        .execute();

                subscriber.onCompleted();
            }
        }).compose(RxJavaUtil.<Object>applySchedulers())
                .subscribe(new BaseSubscriber(TAG));
    }

    public void logout() {
        Logger.info(TAG, "log out");

        // Logs out of the wallet library, then Branch, then analytics.
        GetGemsLib.getInstance().logout(mContext);

        final Branch branch = Branch.getInstance(mContext);
        branch.logout();

        Analytics.logout();
    }

    public ITelegramBotFinder getTelegramBotFinder() {
        return getTelegramUserUtil();
    }

    private TelegramUserUtil getTelegramUserUtil() {
        // Created on first use with mContext and shared by the configuration's user helper and
        // getTelegramBotFinder.
        if (null == mTelegramUserUtil) {
            mTelegramUserUtil = new TelegramUserUtil(mContext);
        }

        return mTelegramUserUtil;
    }

    public ServiceMessagesController getServiceMessagesHelper() {
        return mServiceMessagesHelper;
    }

    /**
     * Static shortcut to the library singleton's gem wallet.
     */
    public static GemWallet gem() {
        return GetGemsLib.getInstance().getGemWallet();
    }

    /**
     * Static shortcut to the library singleton's bitcoin wallet.
     */
    public static BtcWallet btc() {
        return GetGemsLib.getInstance().getBtcWallet();
    }
}
