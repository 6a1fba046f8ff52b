/*
 * Keeps the pay-key library's runtime setup: a Context held in a static field, a Settings object
 * that writes through to the "pklib-shared" preferences file, a receiver for input-method changes,
 * and a thread pool for flow work. init loads the settings, takes the flow manager from the
 * configuration, swaps in a fresh receiver and then calls the flow manager's onCreate; destroy
 * tears these down in the same spirit. The setters return this so calls can be chained. Settings
 * reads the static context, so the constructor must run before load or any setter.
 */
package org.galrotor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.math.BigDecimal;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.galrotor.keyboard.library.latin.settings.SettingsActivity;
import org.mimerel.util.SharedPrefUtil;

public class PayKeyImpl extends PayKey {

    public static final String SHARED_NAME = "pklib-shared";

    /**
     * Static so the nested Settings class can reach it; each new PayKeyImpl overwrites it.
     */
    private static Context sContext;
    private FlowManager mFlowManager;
    private PayKeyChangeReceiver mKeyboardChangeReceiver;
    private ExecutorService mPool;
    private final Settings mSettings;
    private static final String LANDSCAPE_ORIENTATION_MESSAGE = "landscape-orientation-message";
    private static final String PAY_KEY_SWITCH_ENABLE_KEY = "pay-key-switch-enable";
    private static final String MAX_TRANSACTION_VALUE_KEY = "max-tx-value";
    private static final String MIN_TRANSACTION_VALUE_KEY = "min-tx-value";
    private static final String CURRENCY_SYMBOL_KEY = "currency-symbol";
    private static final String CURRENCY_FORMAT_KEY = "currency-format";
    /**
     * Supplies the fallback symbol and format pattern when the currency keys have never been
     * stored.
     */
    private static final Currency DEFAULT_CURRENCY = new Currency();

    /**
     * Default maximum transaction value used by Settings.load when no maximum is stored.
     */
    public static final BigDecimal BIG_DECIMAL = new BigDecimal(1000);

    PayKeyImpl(final Context context) {
        sContext = context;
        mSettings = new Settings();
        // No core threads, an unbounded maximum and a SynchronousQueue hand-off mean each
        // submitted task runs at once on an idle thread or a new one; idle threads end after 60
        // seconds.
        mPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                                       60L, TimeUnit.SECONDS,
                                       new SynchronousQueue<Runnable>()) {
            // Rethrows failures of executed tasks as PayKeyFlowException
            @Override
            protected void afterExecute(final Runnable r, final Throwable t) {
                super.afterExecute(r, t);
                // t is set only when an exception escapes run directly. Tasks passed to submit are
                // wrapped in a FutureTask, which stores the exception instead, so get() is needed
                // to surface it. Because afterExecute runs after run, get() returns at once.
                if (t != null) {
                    throw new PayKeyFlowException(t);
                } else if (r instanceof FutureTask<?>) {
                    try {
                        ((FutureTask<?>) r).get();
                    } catch (final InterruptedException | ExecutionException e) {
                        // For an ExecutionException the cause passed on is the throwable the task
                        // itself raised.
                        throwException(e);
                    }
                }
            }

            private void throwException(final Throwable exception) {
                throw new PayKeyFlowException(exception.getCause());
            }
        };
    }

    public PayKey init(Configuration configuration) {
        mSettings.load();
        mFlowManager = configuration.mFlowManager;

        // Removing the old receiver first keeps a repeated init from leaving two receivers
        // registered.
        if (mKeyboardChangeReceiver != null) {
            sContext.unregisterReceiver(mKeyboardChangeReceiver);
        }
        mKeyboardChangeReceiver = new PayKeyChangeReceiver(mFlowManager.getAnalytics());
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        sContext.registerReceiver(mKeyboardChangeReceiver, filter);

        if (mFlowManager != null) {
            // Runs only after the settings are loaded and the receiver is registered.
            mFlowManager.onCreate();
        }

        return this;
    }

    public PayKey setCurrency(Currency currency) {
        mSettings.setCurrency(currency);
        return this;
    }

    public PayKey setMaxTransactionValue(BigDecimal max) {
        mSettings.setMaxTransactionValue(max);
        return this;
    }

    public PayKey setMinTransactionValue(BigDecimal min) {
        mSettings.setMinTransactionValue(min);
        return this;
    }

    public PayKey setShouldShowPayKey(boolean shouldShow) {
        mSettings.setShouldShowPayKey(shouldShow);
        return this;
    }

    public boolean isKeyboardSetupFinished() {
        return PayKeySDK.getInstance().isKeyboardSetupFinished();
    }

    public void destroy() {
        sContext.unregisterReceiver(mKeyboardChangeReceiver);
        mKeyboardChangeReceiver = null;

        if (mFlowManager != null) {
            mFlowManager.onDestroy();
        }

        if (!mPool.isShutdown()) {
            // shutdown stops new submissions but lets running tasks finish; after destroy,
            // getExecutorService returns null.
            mPool.shutdown();
        }

        mPool = null;
    }

    /*package*/ FlowManager getFlowManager() {
        return mFlowManager;
    }

    public Intent createKeyboardSettingsIntent(Context context) {
        Intent intent = new Intent();
        // The class is resolved against the stored static context. FLAG_ACTIVITY_NEW_TASK is
        // required when starting an activity from a non-activity context.
        intent.setClass(sContext, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public boolean isInputMethodEnabled() {
        return PayKeySDK.getInstance().isInputMethodEnabled();
    }

    public boolean isInputMethodCurrent() {
        return PayKeySDK.getInstance().isInputMethodCurrent();
    }

    public Settings getSettings() {
        return mSettings;
    }

    public ExecutorService getExecutorService() {
        return mPool;
    }

    /**
     * In-memory copy of the library settings; each setter updates the field and then persists the
     * value under its key.
     */
    public static class Settings {

        private String mLandscapeOrientationMessage;
        private boolean mShouldShowPayKeySwitchKey;
        private BigDecimal mMaxTransactionValue;
        private BigDecimal mMinTransactionValue;
        private Currency mCurrency;

        /**
         * With nothing stored, this yields the portrait-only message, a switch key that is shown,
         * a maximum of 1000 and a minimum of 1.
         */
        public void load() {
            mLandscapeOrientationMessage = SharedPrefUtil.readString(sContext, SHARED_NAME, LANDSCAPE_ORIENTATION_MESSAGE,
                                                                     "PayKey is supported only on portrait orientation");
            mShouldShowPayKeySwitchKey = SharedPrefUtil.readBoolean(sContext, SHARED_NAME, PAY_KEY_SWITCH_ENABLE_KEY, true);
            mMaxTransactionValue = SharedPrefUtil.readSerialaizble(sContext, SHARED_NAME, MAX_TRANSACTION_VALUE_KEY, BIG_DECIMAL,
                                                                   BigDecimal.class);
            mMinTransactionValue = SharedPrefUtil.readSerialaizble(sContext, SHARED_NAME, MIN_TRANSACTION_VALUE_KEY, BigDecimal.ONE,
                                                                   BigDecimal.class);
            // This currency reads the preferences on every call, so later stored values show up
            // without a reload; setCurrency replaces it with the caller's object.
            mCurrency = new Currency() {
                @Override public String getSymbol() {
                    return SharedPrefUtil.readString(sContext, SHARED_NAME, CURRENCY_SYMBOL_KEY, DEFAULT_CURRENCY.getSymbol());
                }

                @Override public String getDecimalFormatPattern() {
                    return SharedPrefUtil.readString(sContext, SHARED_NAME, CURRENCY_FORMAT_KEY,
                                                     DEFAULT_CURRENCY.getDecimalFormatPattern());
                }
            };
        }

        /**
         * The field is assigned before anything is saved, so a null currency is kept in memory and
         * then throws at getSymbol.
         */
        public void setCurrency(Currency currency) {
            this.mCurrency = currency;
            SharedPrefUtil.saveString(sContext, SHARED_NAME, CURRENCY_SYMBOL_KEY, currency.getSymbol());
            SharedPrefUtil
                .saveString(sContext, SHARED_NAME, CURRENCY_FORMAT_KEY, currency.getDecimalFormatPattern());
        }

        public void setMaxTransactionValue(BigDecimal maxTransactionValue) {
            this.mMaxTransactionValue = maxTransactionValue;
            SharedPrefUtil.saveSerialaizble(sContext, SHARED_NAME, MAX_TRANSACTION_VALUE_KEY, maxTransactionValue);
        }

        public void setMinTransactionValue(BigDecimal minTransactionValue) {
            this.mMinTransactionValue = minTransactionValue;
            SharedPrefUtil.saveSerialaizble(sContext, SHARED_NAME, MIN_TRANSACTION_VALUE_KEY, minTransactionValue);
        }

        public void setShouldShowPayKey(boolean shouldShow) {
            this.mShouldShowPayKeySwitchKey = shouldShow;
            SharedPrefUtil.saveBoolean(sContext, SHARED_NAME, PAY_KEY_SWITCH_ENABLE_KEY, shouldShow);
        }

        /**
         * Persists the message so the next load returns it instead of the default.
         */
        public void setLandscapeOrientationMessage(String message) {
            this.mLandscapeOrientationMessage = message;
            SharedPrefUtil.saveString(sContext, SHARED_NAME, LANDSCAPE_ORIENTATION_MESSAGE, mLandscapeOrientationMessage);
        }

        public Currency getCurrency() {
            return mCurrency;
        }

        public BigDecimal getMaxTransactionValue() {
            return mMaxTransactionValue;
        }

        public BigDecimal getMinTransactionValue() {
            return mMinTransactionValue;
        }

        public boolean shouldShowPayKeySwitchKey() {
            return mShouldShowPayKeySwitchKey;
        }

        public String getLandscapeOrientationMessage() {
            return mLandscapeOrientationMessage;
        }
    }
}
