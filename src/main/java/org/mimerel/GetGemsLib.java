/*
 * Serves as the library's single entry point: a lazily created singleton that holds the host app's
 * IConfiguration and a DataLayer, and forwards nearly every call to one of the two. Getters such
 * as getBaseUrl or getAuthController read from IConfiguration, while wallet, user and sticker
 * lookups go to the DataLayer. setConfiguration must run before init, because init builds the
 * DataLayer with the Telegram helper taken from the configuration, and calling init first throws a
 * NullPointerException. The DataLayer getters other than getValuedStickerCenter likewise assume
 * that init has already run.
 */
package org.mimerel;

import android.content.Context;

import io.branch.referral.Branch;

import org.mimerel.data.DataLayer;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.domain.DomainLayer;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;

public class GetGemsLib {

    private static final String TAG = GetGemsLib.class.getSimpleName();
    /**
     * Null until the first getInstance call creates it.
     */
    private static GetGemsLib sInstance = null;
    /**
     * Static and public, and set by init to the context it receives, so other code can reach the
     * context without going through a GetGemsLib instance.
     */
    public static Context sContext;
    private DataLayer mDataLayer;
    private IConfiguration mIConfiguration;

    public static GetGemsLib getInstance() {
        if (sInstance == null) sInstance = new GetGemsLib();
        return sInstance;
    }

    /**
     * The order of steps matters: the context is stored first, then the DataLayer is built from
     * that context and the configured Telegram helper, and then DomainLayer.getInstance is called
     * with the same context.
     */
    public void init(Context context,boolean debug) {
        sContext = context;
        mDataLayer = new DataLayer(context, getTelegramHelper());
        DomainLayer.getInstance(context);
    }

    public ITelegramHelper getTelegramHelper() {
        return mIConfiguration.getTelegramHelper();
    }

    public void setLoggingCallback(Logger.LoggingCallback loggingCallback) {
        Logger.setCallback(loggingCallback);
    }

    public void setConfiguration(IConfiguration configuration) {
        mIConfiguration = configuration;
    }

    public void destroy() {
        mDataLayer.destroy();
    }

    /**
     * Logs out of the DataLayer first and then out of Branch for the given context.
     */
    public void logout(Context context) {
        Logger.info(TAG, "log out");
        mDataLayer.logout();
        Branch.getInstance(context).logout();
    }

    public BtcWallet getBtcWallet() {
        return mDataLayer.getBtcWallet();
    }

    public GemWallet getGemWallet() {
        return mDataLayer.getGemWallet();
    }

    public String getVersionCode() {
        return mIConfiguration.getVersionCode();
    }

    public String getBaseUrl() {
        return mIConfiguration.getBaseUrl();
    }

    public ISettingsHelper getSettingsHelper() {
        return mIConfiguration.getSettingsHelper();
    }

    public IServiceMessenger getServiceMessenger() {
        return mIConfiguration.getServiceMessenger();
    }

    public IAuthController getAuthController() {
        return mIConfiguration.getAuthController();
    }

    public ITxDialogFactory getDialogCenter() {
        return mIConfiguration.getDialogFactory();
    }

    public String getVersionName() {
        return mIConfiguration.getVersionName();
    }

    public INotificationFactory getNotificationFactory() {
        return mIConfiguration.getNotificationFactory();
    }

    public IUserCenter getUserCenter() {
        return mDataLayer.getUserDataStore();
    }

    public IValuedStickerCenter getValuedStickerCenter() {
        // Unlike the other DataLayer getters, this returns null instead of throwing when init has
        // not run yet.
        return mDataLayer != null ? mDataLayer.getProductsDataStore() : null;
    }

    public interface IConfiguration {
        String getVersionCode();
        String getBaseUrl();
        ISettingsHelper getSettingsHelper();
        IServiceMessenger getServiceMessenger();
        IAuthController getAuthController();
        ITxDialogFactory getDialogFactory();
        String getVersionName();
        INotificationFactory getNotificationFactory();
        ITelegramHelper getTelegramHelper();
        String getAppUserTelegramUserId();
        ITelegramUserHelper getTelegramUserHelper();
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    public void setAnalyticsCallback(Analytics.Delegate analyticsDelegate) {
        Analytics.setDelegate(analyticsDelegate);
    }

    public String getTelegramUserId() {
        return mIConfiguration.getAppUserTelegramUserId();
    }

    public ITelegramUserHelper getTelegramUserHelper() {
        return mIConfiguration.getTelegramUserHelper();
    }
}
