package org.galrotor;

import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;

import org.galrotor.keyboard.library.latin.LatinIME;

public abstract class PayKey {

    /**
     * One instance per process, created by Configuration.build through getInstance(Context).
     */
    private static PayKey sInstance = null;

    /**
     * This throws until Configuration.build has run.
     */
    public static PayKey getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("Please config PayKey at the Application class!");
        }
        return sInstance;
    }

    private static PayKey getInstance(Context context) {
        if (sInstance == null) {
            // The context is used only for the first creation; later calls ignore it.
            sInstance = new PayKeyImpl(context);
        }
        return sInstance;
    }

    public static Configuration config(Context context) {
        return new Configuration(context);
    }

    /**
     * An sdk configuration builder, must set a flow controller;
     * once built a {@link PayKey} instance will be returned
     */
    public static class Configuration {

        final Context mContext;

        FlowManager mFlowManager;

        public Configuration(Context context) {
            mContext = context;
        }

        public final Configuration setFlowManager(FlowManager flowManager) {
            mFlowManager = flowManager;
            return this;
        }

        public final PayKey build() {
            PayKey payKey = PayKey.getInstance(mContext);
            // The factory is registered before the flow-manager check. A build that throws still
            // leaves the instance created and the factory set.
            PayKeySDK.getInstance(mContext).setPayKeyLogicDelegateFactory(new PayKeyLogicFactory() {
                @Override
                PayKeyLogic create(LatinIME latinIME) {
                    // Every keyboard logic created through the SDK is a TransactionLogic.
                    return new TransactionLogic(latinIME);
                }
            });
            if (mFlowManager == null) {
                throw new RuntimeException("Please set a flow controller to PayKey instance.");
            }
            // init receives the whole configuration, including the flow manager checked above.
            return ((PayKeyImpl) payKey).init(this);
        }

    }

    /**
     * Sets the currency type.
     * @param currency The currency.
     */
    public abstract PayKey setCurrency(Currency currency);

    /**
     * Sets the minimum payment amount allowed in PayKey.
     * @param amount the minimum payment amount allowed.
     */
    public abstract PayKey setMinTransactionValue(BigDecimal amount);

    /**
     * Sets the maximum payment amount allowed in PayKey.
     * @param amount the maximum payment amount allowed.
     */
    public abstract PayKey setMaxTransactionValue(BigDecimal amount);

    /**
     * Sets whether PayKey should be shown.
     * @param shouldShowPayKey
     */
    public abstract PayKey setShouldShowPayKey(boolean shouldShowPayKey);

    public abstract boolean isInputMethodEnabled();

    public abstract boolean isInputMethodCurrent();

    /**
     * this method indicates if user finished enabling
     * keyboard and selecting
     *
     * @return true if flow finished successfully
     */
    public abstract boolean isKeyboardSetupFinished();

    /**
     * creates an intent to the keyboard settings
     *
     * @param context
     * @return returns a ready to fire intent
     */
    public abstract Intent createKeyboardSettingsIntent(Context context);

    abstract FlowManager getFlowManager();

    public abstract void destroy();
}
