/*
 * Runs a value transfer from a wallet to one of the destination kinds defined here: a single user,
 * a group of users, an on-chain address or a purchase. Each stage is reported through a
 * TransactionCallback. The Builder gets a processor from the domain layer's factory and attaches
 * the destination, callback, context and tip flag. process() checks the total against the wallet
 * balance, runs the authorizer and, once authorization succeeds, hands the processor to the
 * destination's send, which needs a strategy already set. Each destination calls one strategy
 * method, turns the returned error code into an mState constant, tracks an analytics event and
 * signals the OnSendAssetCallback built in processRequest, which turns mState into user-facing
 * text.
 */
package org.mimerel.domain.transactions;

import android.content.Context;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mimerel.IStickerValuedItem;
import org.mimerel.ITransactionProcessorFactory;
import org.mimerel.IUserCenter;
import org.mimerel.IValuedItem;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.analytics.mixpanel.events.PurchaseErrorEvent;
import org.mimerel.analytics.mixpanel.events.PurchaseRequestEvent;
import org.mimerel.analytics.mixpanel.events.PurchaseSuccessEvent;
import org.mimerel.analytics.mixpanel.events.SendFundsErrorEvent;
import org.mimerel.analytics.mixpanel.events.SendFundsRequestEvent;
import org.mimerel.analytics.mixpanel.events.SendFundsSuccessEvent;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.DomainLayer;
import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizationFactory;
import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizer;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.items.PurchaseItem;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.adapters.UserObject;

import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * TransactionProcessor 是一个处理需要完成的任务，随着发生的任务，TransactionProcessor将通过回调来通知
 */

public class TransactionProcessor {
    private static final String TAG = TransactionProcessor.class.getSimpleName();
    /**
     * Only the success, pending and not-a-gem-user states are visible to the package; the rest are
     * private. Every assignment to mState in this class uses one of these constants, compared
     * later by equals and switch, and a new processor starts at STATE_PENDING.
     */
    static final String STATE_SUCCESS = "STATE_SUCCESS";
    static final String STATE_PENDING = "STATE_PENDING";
    static final String STATE_FAILED_RECIPIENT_NOT_GEM_USER = "STATE_FAILED_RECIPIENT_NOT_GEM_USER";
    private static final String STATE_FAILED_NO_BITCOIN_ADDRESS = "STATE_FAILED_NO_BITCOIN_ADDRESS";
    private static final String STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL = "STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL";
    private static final String STATE_FAILED_UNKNOWN = "STATE_FAILED_UNKNOWN";
    private static final String STATE_FAILED_INVALID_PIN_CODE = "STATE_FAILED_INVALID_PIN_CODE";
    private static final String STATE_FAILED_INSUFFICIENT_FUNDS = "STATE_FAILED_INSUFFICIENT_FUNDS";
    private static final String STATE_FAILED_WITHDRAWAL_FAILED = "STATE_FAILED_WITHDRAWAL_FAILED";
    private static final String STATE_FAILED_INVALID_PARAMS = "STATE_FAILED_INVALID_PARAMS";
    private static final String STATE_FAILED_PURCHASE_QUANTITY_EMPTY = "STATE_FAILED_PURCHASE_QUANTITY_EMPTY";
    private static final String STATE_FAILED_USER_WITHDRAWING_HIMSELFS = "STATE_FAILED_USER_WITHDRAWING_HIMSELFS";
    private String mState = STATE_PENDING;
    /**
     * Written only by the destinations' error handlers: for codes mapped to invalid-params or
     * withdrawal-failed, and for any unrecognized code. The failure handler shows it for the
     * unknown state and wraps it for the invalid-params state.
     */
    private String mAdditionalErrorString;
    private Value mValue;
    private Destination mDestination;
    private TransactionCallback mTransactionCallback;
    private ITransactionAuthorizationFactory mITransactionAuthorizationFactory;
    private ITransactionStrategy mStrategy;
    // 授权信息
    private byte[] mSeed;
    private String mDecryptedPassphrase;
    private String mPinHash;
    private String mPassword;
    /**
     * Produces the text sent through onTransactionMessage. createEncodedMessage calls it without a
     * null check, so it must be set before a non-sticker success or a not-a-gem-user failure.
     */
    private TransactionMessageBuilder mMessageBuilder;
    /**
     * Only its type matters here: a sticker item sent to anything but a group suppresses the
     * encoded message on success.
     */
    private IValuedItem mValuedItem;
    private Context mContext;
    /**
     * Copied from Builder.setIsTip and reported in the single-user success event;
     * SingleUserDestination keeps a separate tip flag of its own.
     */
    private boolean mIsTip;

    /**
     * Package-private, and only the value is set here, so the destination, callback, context,
     * strategy, authorization factory and message builder must all arrive through setters before
     * process().
     */
    TransactionProcessor(Value value) {
        mValue = value;
    }

    /**
     * Both pre-flight failures use mTransactionCallback and mContext without null checks, unlike
     * the later callbacks. Example: a pay-each group with 3 selected at 100 units each totals 300,
     * so a balance of 250 fails here before any authorizer is created.
     */
    public void process() {
        // pre-flight 检查
        if (getTotalLongValue() > getWallet().getBalance().getValue()) {
            mState = STATE_FAILED_INSUFFICIENT_FUNDS;
            mTransactionCallback.onTransactionFailure(this,
                    mContext.getString(R.string.GemsTransactionInsufficentFunds));
        } else if (mDestination instanceof GroupUserDestination && ((GroupUserDestination) mDestination).isEmpty()) {
            mState = STATE_FAILED_RECIPIENT_NOT_GEM_USER;
            mTransactionCallback.onTransactionFailure(this, mContext.getString(R.string.SendGemsFailSentViralGroup));
        } else {
            processRequest(mContext, mTransactionCallback);
        }
    }

    /**
     * The text depends on the destination kind; for a group whose type matches neither type
     * constant it is null.
     */
    public String createConfirmMessage() {
        return mDestination.createConfirmMessage(mContext, mValue);
    }

    private String createEncodedMessage() {
        return mMessageBuilder.createMessage(this);
    }

    /**
     * Creates a fresh authorizer from the factory on each call, and only its onSuccess leads to
     * sending. Called from process, the callback here is mTransactionCallback, and each use below
     * checks it for null.
     */
    private void processRequest(final Context context, final TransactionCallback callback) {
        ITransactionAuthorizer authorizer = mITransactionAuthorizationFactory.create(context, this);
        authorizer.execute(new ITransactionAuthorizer.Callback() {
            @Override
            public void inProgress() {
                // Progress can be reported both while authorizing and again from the destination's
                // send, through the same onTransactionStartInProgress.
                if (callback != null) {
                    callback.onTransactionStartInProgress(TransactionProcessor.this);
                }
            }

            @Override
            public void onError(String error) {
                // 授权失败
                if (callback != null) {
                    // The authorizer's text is passed straight through; mState is not changed on
                    // this path.
                    callback.onTransactionFailure(TransactionProcessor.this, error);
                }
            }

            @Override
            public void onSuccess() {
                // 授权成功
                OnSendAssetCallback sendAssetCallback = new OnSendAssetCallback() {
                    @Override
                    public void onSendAssetSuccess() {
                        // The encoded message is skipped whenever the valued item is a sticker and
                        // the destination is anything other than a group, which covers addresses
                        // and purchases as well as single users. When it is sent, it goes out
                        // before onTransactionSuccess.
                        if (callback != null) {
                            // 转账成功
                            // 贴纸道具单独发送给用户时不发送编码消息
                            if (mValuedItem == null ||
                                    !IStickerValuedItem.class.isInstance(mValuedItem) ||
                                    GroupUserDestination.class.isInstance(mDestination)) {
                                callback.onTransactionMessage(TransactionProcessor.this,
                                        createEncodedMessage());
                            }

                            callback.onTransactionSuccess(TransactionProcessor.this);
                        }
                    }

                    @Override
                    public void onSendAssetFailure() {
                        // The raw state constant is logged before it is turned into display text.
                        Logger.error(TAG + "." + TAG, getErrorCode());

                        String error = getErrorCode();

                        // For a single recipient the not-a-gem-user state is replaced with a
                        // message naming the recipient, which no case below matches. For other
                        // destinations this state is mapped to the group message below.
                        if (mDestination instanceof SingleUserDestination && (error.equals(STATE_FAILED_RECIPIENT_NOT_GEM_USER))) {
                            // 单个用户固钻发送
                            error = context.getString(R.string.SendGemsFailSentViral,
                                    ((SingleUserDestination) mDestination).getUser().getFirstName());
                        }

                        // Maps each state constant to display text; a value with no case, such as
                        // the single-user text already built above, passes through unchanged.
                        // Example: a purchase that fails with TX_AMOUNT_LOW stays in the unknown
                        // state, and that raw code is shown because the purchase handler stored it
                        // in mAdditionalErrorString.
                        switch (error) {
                            case STATE_FAILED_INSUFFICIENT_FUNDS:
                                error = context.getString(R.string.GemsTransactionInsufficentFunds);
                                break;
                            case STATE_FAILED_NO_BITCOIN_ADDRESS:
                                error = context.getString(R.string.NoBitcoinAddressForUserText);
                                break;
                            case STATE_FAILED_WITHDRAWAL_FAILED:
                                error = context.getString(R.string.GemsTransactionFailedWithdrawl);
                                break;
                            case STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL:
                                error = context.getString(R.string.GemsBtcSendValueTooSmall);
                                break;
                            case STATE_FAILED_UNKNOWN:
                                error = mAdditionalErrorString;
                                break;
                            case STATE_FAILED_INVALID_PIN_CODE:
                                error = context.getString(R.string.CouldNotVerifyPin);
                                break;
                            case STATE_FAILED_PURCHASE_QUANTITY_EMPTY:
                                error = context.getString(R.string.GemsPurchaseItemOutOfStock);
                                break;
                            case STATE_FAILED_INVALID_PARAMS:
                                // Example: AUTHENTICATION_FAILED from a single-user or group send
                                // becomes Internal Error (AUTHENTICATION_FAILED), while from an
                                // address send it maps to the withdrawal-failed text instead.
                                error = String.format("Internal Error (%s)", mAdditionalErrorString);
                                break;
                            case STATE_FAILED_USER_WITHDRAWING_HIMSELFS:
                                error = context.getString(R.string.GemsCantSendToOwnAddress);
                                break;
                            case STATE_FAILED_RECIPIENT_NOT_GEM_USER:
                                error = context.getString(R.string.SendGemsFailSentViralGroup);
                                break;

                        }

                        // This reads mState, not the rewritten error, so it fires for single and
                        // group destinations alike, and the encoded message is delivered before
                        // the failure callback.
                        if (callback != null) {
                            // 收款人不是固钻用户时，也发送编码消息
                            if (mState.equals(STATE_FAILED_RECIPIENT_NOT_GEM_USER)) {
                                callback.onTransactionMessage(TransactionProcessor.this,
                                        createEncodedMessage());
                            }
                            callback.onTransactionFailure(TransactionProcessor.this, error);
                        }
                    }

                    @Override
                    public void onSendAssetInProgress() {
                        if (callback != null) {
                            callback.onTransactionStartInProgress(TransactionProcessor.this);
                        }
                    }
                };

                // Throws a RuntimeException if no strategy was set, so a missing strategy surfaces
                // only after authorization has succeeded; send then reads mStrategy directly.
                testStrategy();
                // Each destination reports back through sendAssetCallback, which is the only route
                // to onTransactionSuccess and to the mapped failure text after authorization.
                mDestination.send(TransactionProcessor.this, sendAssetCallback);
            }
        });
    }

    @SuppressWarnings("unused")
    public void calcFee(boolean emptyWallet, final CalcFeeCallback callback) {
        final ITransactionStrategy.CalcFeeRequest request =
                new ITransactionStrategy.CalcFeeRequest();

        request.setDestinationCount(mDestination.getCount());
        request.setEmptyWallet(emptyWallet);
        request.setTransactionCoin(new CoinWrapper(getTotalLongValue()));
        request.setIsOnChain(mDestination instanceof AddressDestination);

        mStrategy.calcFee(request, new ITransactionStrategy.FeeCallback() {
            @Override
            public void onCalcFeeSuccess(CoinWrapper fee) {
                if (callback != null) {
                    callback.onCalcFeeSuccess(fee);
                }
            }

            @Override
            public void onCalcFeeError(String error) {
                if (callback != null) {
                    callback.onCalcFeeError(error);
                }
            }
        });
    }

    /**
     * mState is set to success before tracking and before onSendAssetSuccess, so a callback that
     * reads getState already sees STATE_SUCCESS.
     */
    private void transactionSuccess(OnSendAssetCallback callback, BaseEvent event) {
        mState = STATE_SUCCESS;
        trackSuccess(event);
        if (callback != null) {
            callback.onSendAssetSuccess();
        }
    }

    /**
     * Only a SendFundsRequestEvent gets amount, currency and asset type filled in; purchase events
     * are tracked as built. For an ExchangeValue the amount is the initial amount in its initial
     * currency. Otherwise it is the stored amount in the value's own currency, so a BitsValue is
     * reported in BTC.
     */
    private void trackRequest(BaseEvent event) {
        if(event instanceof SendFundsRequestEvent) {
            SendFundsRequestEvent requestEvent = (SendFundsRequestEvent) event;
            final Currency currency;

            if (mValue instanceof ExchangeValue) {
                currency = mValue.getDisplayCurrency();
            } else {
                currency = mValue.getCurrency();
            }

            Wallet wallet = mValue.getWallet();

            Analytics.track(requestEvent
                    .amount(currency.format(mValue.getOriginalAmount()))
                    .currencyType(currency)
                    .assetType(wallet.getCurrency())
            );
        } else {
            Analytics.track(event);
        }
    }

    /**
     * Same currency choice as trackRequest, applied to SendFundsSuccessEvent; the asset type is
     * always the wallet's currency.
     */
    private void trackSuccess(BaseEvent event) {
        if(event instanceof SendFundsSuccessEvent) {
            SendFundsSuccessEvent successEvent = (SendFundsSuccessEvent) event;
            final Currency currency;

            if (mValue instanceof ExchangeValue) {
                currency = mValue.getDisplayCurrency();
            } else {
                currency = mValue.getCurrency();
            }

            Wallet wallet = mValue.getWallet();

            Analytics.track(successEvent
                    .amount(currency.format(mValue.getOriginalAmount()))
                    .currencyType(currency)
                    .assetType(wallet.getCurrency())
            );
        } else {
            Analytics.track(event);
        }
    }

    /**
     * Same enrichment for SendFundsErrorEvent; the error field itself is already set by the
     * caller, as a state constant or, for addresses, the raw code.
     */
    private void trackError(BaseEvent event) {

        if(event instanceof SendFundsErrorEvent) {
            SendFundsErrorEvent fundsErrorEvent = (SendFundsErrorEvent) event;
            final Currency currency;

            if (mValue instanceof ExchangeValue) {
                currency = mValue.getDisplayCurrency();
            } else {
                currency = mValue.getCurrency();
            }

            Wallet wallet = mValue.getWallet();

            Analytics.track(fundsErrorEvent
                    .amount(currency.format(mValue.getOriginalAmount()))
                    .currencyType(currency)
                    .assetType(wallet.getCurrency())
            );
        } else {
            Analytics.track(event);
        }

    }

    /**
     * Returns the state constant, not display text; the failure handler does the mapping.
     */
    private String getErrorCode() {
        return mState;
    }

    private void testStrategy() {
        if (mStrategy == null) {
            throw new RuntimeException("Transaction Strategy is NULL " + this.toString());
        }
    }

    public void setCallback(TransactionCallback transactionCallback) {
        mTransactionCallback = transactionCallback;
    }

    @SuppressWarnings("unused")
    public String getPinHash() {
        return mPinHash;
    }

    public String getDecryptedPassphrase() {
        return mDecryptedPassphrase;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * process() calls create on this factory without a null check once the pre-flight checks pass.
     */
    public void setAuthorizationFactory(ITransactionAuthorizationFactory TransactionAuthorizerFactory) {
        this.mITransactionAuthorizationFactory = TransactionAuthorizerFactory;
    }

    public void setStrategy(ITransactionStrategy strategy) {
        mStrategy = strategy;
    }

    public byte[] getSeed() {
        return mSeed;
    }

    public TransactionCallback getTransactionCallback() {
        return mTransactionCallback;
    }

    public void setDestination(Destination destination) {
        this.mDestination = destination;
    }

    public Destination getDestination() {
        return this.mDestination;
    }

    /**
     * Read first thing by the balance check in process(), so a value built without a wallet fails
     * there with a NullPointerException.
     */
    public Wallet getWallet() {
        return this.mValue.getWallet();
    }

    @SuppressWarnings("unused")
    public String getSendSuccessString() {
        // For a BitsValue this names bits, and for an ExchangeValue the initial currency, since
        // both override getDisplayCurrency.
        return mContext.getString(R.string.GemsTransactionSuccess, mValue.getDisplayCurrency().getPluralDisplayName());
    }

    /**
     * Amount per recipient in long units; it differs from getTotalLongValue only for groups.
     * Example: divide-sum of 10 units over 3 gives 3 here but 10 as the total.
     */
    public long getLongValue() {
        return mDestination.getLongValue(mValue);
    }

    /**
     * Divides the per-recipient units by the COIN unit value in double arithmetic, so the result
     * can carry binary rounding.
     */
    public double getDoubleValue() {
        return (double) getLongValue() / CoinWrapper.COIN.getValue();
    }

    public String getAmountString() {
        return mDestination.getAmountString(mValue);
    }

    @Override
    public String toString() {
        return "Transaction{" +
                "state='" + mState + '\'' +
                ", mValue=" + mValue +
                ", mDestination=" + mDestination +
                '}';
    }

    /**
     * Stays STATE_PENDING through authorization and becomes a failure state only when a pre-flight
     * check or a destination's send fails, or success when the strategy reports it.
     */
    public String getState() {
        return mState;
    }

    public Value getValue() {
        return mValue;
    }

    public void setMessageBuilder(TransactionMessageBuilder messageBuilder) {
        mMessageBuilder = messageBuilder;
    }

    public void setValuedItem(IValuedItem valuedItem) {
        mValuedItem = valuedItem;
    }

    @SuppressWarnings("unused")
    public IValuedItem getValuedItem() {
        return mValuedItem;
    }

    public void setDecryptedPassphrase(String decryptedPassphrase) {
        mDecryptedPassphrase = decryptedPassphrase;
    }

    public void setSeed(byte[] seed) {
        mSeed = seed;
    }

    public void setPinHash(String pinHash) {
        this.mPinHash = pinHash;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * The amount the wallet must cover across all recipients: process compares it with the
     * balance, and calcFee sends it as the transaction coin.
     */
    public long getTotalLongValue() {
        return mDestination.getTotalLongValue(mValue);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setIsTip(boolean isTip) {
        mIsTip = isTip;
    }

    /**
     * The defaults describe one recipient receiving the whole value, so the total equals the
     * per-recipient amount; the group destinations override the count and both amounts. Each send
     * shown here tracks a request, signals in progress, calls one strategy method, then calls
     * either transactionSuccess or onSendAssetFailure.
     */
    public abstract static class Destination {
        public int getCount() {
            return 1;
        }
        public long getLongValue(Value value) {
            return value.getLong();
        }
        public long getTotalLongValue(Value value) {
            return getLongValue(value);
        }
        public String getAmountString(Value value) {
            return value.getAmountString();
        }
        protected abstract String createConfirmMessage(Context context, Value value);

        public abstract void send(TransactionProcessor transactionProcessor, OnSendAssetCallback assetCallback);

        /**
         * Does nothing by default; the group destinations override it to drop participants.
         */
        public void update() {

        }
    }

    /**
     * Holds an amount in the value's currency, for bits already converted to BTC, together with
     * the paying wallet. No subclass overrides getLong, so subclasses change only how the amount
     * is displayed and tracked, not the units that are sent.
     */
    public abstract static class Value {
        protected Wallet wallet;
        protected Currency currency;
        protected BigDecimal amount;

        public Value(BigDecimal amount, Currency currency, Wallet wallet) {
            this.amount = amount;
            this.currency = currency;
            this.wallet = wallet;
        }

        /**
         * Currency used in display strings; bits and exchange values override it, while
         * getCurrency keeps returning the stored currency.
         */
        protected Currency getDisplayCurrency() {
            return currency;
        }

        public Currency getCurrency() {
            return currency;
        }

        /**
         * The stored amount here; ExchangeValue overrides it to return its initial amount. The
         * group confirmation and the analytics amounts use this instead of the stored amount.
         */
        protected BigDecimal getOriginalAmount() {
            return amount;
        }

        @SuppressWarnings("unused")
        public BigDecimal getAmount() {
            return amount;
        }

        public String getAmountString() {
            return getAmountString(amount);
        }

        public String getAmountString(BigDecimal amount) {
            return getDisplayCurrency().format(amount);
        }

        @SuppressWarnings("unused")
        public Wallet getWallet() {
            return wallet;
        }

        /**
         * Both the no-argument and the BigDecimal forms dispatch through overrides, so a subclass
         * that overrides the BigDecimal form also changes the no-argument one; BitsValue relies on
         * this.
         */
        public String getValueString() {
            return getValueString(amount);
        }

        public String getValueString(BigDecimal amount) {
            return getValueString(amount, getDisplayCurrency());
        }

        /**
         * Formats the amount with the currency's own format, followed by its plural display name,
         * separated by a space.
         */
        public static String getValueString(BigDecimal amount, Currency currency) {
            return String.format("%s %s", currency.format(amount), currency.getPluralDisplayName());
        }

        @Override
        public String toString() {
            return getValueString();
        }

        /**
         * Scales the amount by the COIN unit value and truncates toward zero with longValue, so
         * any fraction of a unit is dropped; if the product does not fit, longValue keeps only its
         * low 64 bits.
         */
        public long getLong() {
            return amount.multiply(BigDecimal.valueOf(CoinWrapper.COIN.getValue())).longValue();
        }
    }

    public static class GemValue extends Value {
        GemValue(BigDecimal value, Wallet wallet) {
            super(value, Currency.GEM, wallet);
        }
    }

    public static class BtcValue extends Value {
        BtcValue(BigDecimal amount, Wallet wallet) {
            super(amount, Currency.BTC, wallet);
        }
    }

    /**
     * The constructor converts the entered bits to BTC, so getLong, the balance check and
     * analytics all see BTC, while the display methods divide back. Example: 500 bits are stored
     * as 0.0005 BTC and displayed as 500 bits.
     */
    public static class BitsValue extends BtcValue {
        /**
         * BigDecimal.valueOf goes through the double's string form, so this is exactly one
         * millionth.
         */
        private static final BigDecimal BITS_TO_BITCOIN_MULTIPLIER = BigDecimal.valueOf(1e-6);
        BitsValue(BigDecimal amount, Wallet wallet) {
            super(amount.multiply(BITS_TO_BITCOIN_MULTIPLIER), wallet);
        }

        @Override
        public String getAmountString() {
            // The division rounds HALF_EVEN at the stored amount's scale, and the result reaches
            // format as a double.
            return getDisplayCurrency().format(amount.divide(BITS_TO_BITCOIN_MULTIPLIER, RoundingMode.HALF_EVEN).doubleValue());
        }

        @Override
        public String getValueString(BigDecimal amount) {
            // Takes an amount in BTC, such as a group total built from the stored amount, and
            // converts it back to bits before the base formatting adds the bits name.
            return super.getValueString(amount.divide(BITS_TO_BITCOIN_MULTIPLIER, RoundingMode.HALF_EVEN));
        }

        @Override
        protected Currency getDisplayCurrency() {
            return Currency.BITS;
        }

    }

    /**
     * Takes the inner value's amount, currency and wallet unchanged, so sending and the balance
     * check use the inner amount. The display strings, getOriginalAmount and the tracked amounts
     * use the initial amount and currency.
     */
    public static class ExchangeValue extends Value {
        private final BigDecimal valueInInitialCurrency;
        private final Currency initialCurrency;

        public ExchangeValue(BigDecimal initialAmount, Currency initialCurrency, Value innerValue) {
            super(innerValue.amount, innerValue.currency, innerValue.wallet);

            valueInInitialCurrency = initialAmount;
            this.initialCurrency = initialCurrency;
        }

        @Override
        public String getAmountString() {
            return getDisplayCurrency().format(valueInInitialCurrency);
        }

        @Override
        protected Currency getDisplayCurrency() {
            return initialCurrency;
        }

        @Override
        protected BigDecimal getOriginalAmount() {
            return valueInInitialCurrency;
        }

        @Override
        public String getValueString() {
            return getValueString(valueInInitialCurrency);
        }

        @Override
        public String getValueString(BigDecimal amount) {
            return getValueString(amount, initialCurrency, getDisplayCurrency(), wallet);
        }

        /**
         * Shows the amount in the given currency, then in parentheses the amount divided by the
         * wallet's exchange rate for the initial currency, formatted in the wallet's display
         * currency. Example: 10 with a rate of 2 shows 5 in parentheses; a zero rate shows 0
         * instead of dividing. The division is done in doubles.
         */
        public static String getValueString(BigDecimal amount, Currency initialCurrency, Currency currency, Wallet wallet) {
            final BigDecimal exchangeRate = wallet.getExchangeRate(initialCurrency);

            return String.format("%s %s (%s %s)",
                    currency.format(amount),
                    currency.getPluralDisplayName(),
                    exchangeRate.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : wallet.getDisplayCurrency().format(amount.doubleValue() / exchangeRate.doubleValue()),
                    wallet.getDisplayCurrency().getPluralDisplayName());
        }
    }

    /**
     * Contract between the destinations' send methods and processRequest: in progress is signalled
     * before the strategy call, then exactly one of success or failure is signalled per strategy
     * callback.
     */
    private interface OnSendAssetCallback {
        void onSendAssetSuccess();

        void onSendAssetFailure();

        void onSendAssetInProgress();
    }

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs. After a
     * success, or after a not-a-gem-user failure, onTransactionMessage can arrive just before the
     * final success or failure call.
     */
    public abstract static class TransactionCallback {
        public void onTransactionSuccess(TransactionProcessor transactionProcessor) {

        }

        public void onTransactionFailure(TransactionProcessor transactionProcessor, String errorStr) {

        }

        public void onTransactionStartInProgress(TransactionProcessor transactionProcessor) {

        }

        public void onTransactionStopInProgress(TransactionProcessor transactionProcessor) {

        }

        public void onTransactionMessage(TransactionProcessor transactionProcessor, String encodedMessage) {

        }
    }

    /**
     * Selection state for one group member; size, getCount and getSelectedParticipants count only
     * selected members, so toggling one changes the per-user share, the total and the confirmation
     * text.
     */
    public static class GroupParticipant {
        private boolean mChanged;
        UserObject mUser;
        boolean mIsSelected;

        public GroupParticipant(UserObject user, boolean isSelected) {
            this.mUser = user;
            this.mIsSelected = isSelected;
        }

        /**
         * The user's numeric id, matched against the selected-id list in the group constructor and
         * passed to the user-center checks in update.
         */
        public int getId() {
            return mUser.getTelegramId();
        }

        @SuppressWarnings("unused")
        public UserObject getUser() {
            return mUser;
        }

        @SuppressWarnings("unused")
        public boolean isSelected() {
            return mIsSelected;
        }

        public void toggleSelected() {
            mIsSelected = !mIsSelected;
        }

        @Override
        public String toString() {
            return "GroupParticipant{" +
                    "mUser=" + mUser.getUsername() +
                    ", mIsSelected=" + mIsSelected +
                    '}';
        }

        public void setSelected(boolean isSelected) {
            mIsSelected = isSelected;
        }

        @SuppressWarnings("unused")
        public void setChanged(boolean changed) {
            mChanged = changed;
        }

        @SuppressWarnings("unused")
        public boolean isChanged() {
            return mChanged;
        }
    }

    /**
     * Collects the parts and, in build, asks the processor factory from the domain layer for a
     * processor before attaching the destination, callback, context and tip flag. The
     * authorization factory, strategy and message builder are not set by this Builder.
     */
    public static class Builder {
        private ITransactionProcessorFactory mITransactionProcessorFactory;
        private Context mContext;
        Currency walletCurrency;
        Currency transactionCurrency;
        /**
         * Starts at -1 and reaches the factory unchanged if setAmount is never called, except for
         * purchases, whose amount comes from the item.
         */
        BigDecimal amount = BigDecimal.valueOf(-1);
        private Destination destination;
        private Wallet wallet;
        TransactionCallback callback;
        private boolean mIsTip;

        public Builder(Context context) {
            mContext = context;
            // The factory is looked up once per Builder, through DomainLayer.getInstance for the
            // given context.
            mITransactionProcessorFactory = DomainLayer.getInstance(context).getTransactionProcessorFactory();
        }

        public Builder setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Builder setTransactionCurrency(Currency currency) {
            this.transactionCurrency = currency;
            return this;
        }

        /**
         * Stores the wallet, which build passes to the factory, along with that wallet's currency.
         */
        public Builder setWalletCurrency(Wallet wallet) {
            this.wallet = wallet;
            walletCurrency = wallet.getCurrency();
            return this;
        }

        public Builder setDestination(Destination destination) {
            this.destination = destination;
            return this;
        }

        public Builder setCallback(TransactionCallback transactionCallback) {
            this.callback = transactionCallback;
            return this;
        }

        /**
         * The destination kinds are tested in turn; a BtcGroupUserDestination matches the group
         * test. Any other destination, including null, leaves the processor null and skips the
         * setters, so the caller gets null back. A purchase overwrites this Builder's amount
         * field, which then also applies to any later build.
         */
        public TransactionProcessor build() {
            TransactionProcessor processor = null;
            if(destination instanceof SingleUserDestination) {
                processor = mITransactionProcessorFactory.create(amount, transactionCurrency, wallet);
            }

            if(destination instanceof GroupUserDestination) {
                processor = mITransactionProcessorFactory.create(amount, transactionCurrency, wallet);
            }

            if(destination instanceof AddressDestination) {
                processor = mITransactionProcessorFactory.create(amount, transactionCurrency, wallet);
            }

            if(destination instanceof PurchaseDestination) {
                amount = ((PurchaseDestination) destination).getAmount();
                processor = mITransactionProcessorFactory.create(amount, transactionCurrency, wallet);
            }

            if (null != processor) {
                processor.setDestination(destination);
                processor.setCallback(callback);
                processor.setContext(mContext);
                processor.setIsTip(mIsTip);
            }

            return processor;
        }

        public Builder setIsTip(boolean isTip) {
            mIsTip = isTip;
            return this;
        }
    }

    /**
     * Gives the full name used in the confirmation text; the failure text for a recipient who is
     * not a gem user uses the first name instead.
     */
    protected static String getRecipientName(SingleUserDestination singleUserDestination) {
        final UserObject mRecipient = singleUserDestination.getUser();
        return mRecipient.getFullname();
    }

    /**
     * Sends to one user through the strategy's sendToRecipient. Its tip and group flags are only
     * exposed by getters; the tip reported to analytics comes from the processor.
     */
    public static class SingleUserDestination extends Destination {
        private final UserObject mRecipient;
        private final boolean mIsTip;
        private final boolean mIsGroup;

        public SingleUserDestination(UserObject recipient) {
            this(recipient, false);
        }

        public SingleUserDestination(UserObject recipient, boolean isTip) {
            this(recipient, isTip, false);
        }

        public SingleUserDestination(UserObject recipient,
                                           boolean isTip,
                                           boolean isGroup) {
            mIsTip = isTip;
            mIsGroup = isGroup;
            mRecipient = recipient;
        }

        public UserObject getUser() {
            return mRecipient;
        }

        @Override
        public void send(final TransactionProcessor transactionProcessor, final OnSendAssetCallback assetCallback) {
            final UserObject user = getUser();

            // Request tracking and the in-progress signal both happen before the strategy call, so
            // they are sent even when the strategy then fails.
            transactionProcessor.trackRequest(new SendFundsRequestEvent().originChat()
                    .recipient(Integer.toString(user.getTelegramId())));

            assetCallback.onSendAssetInProgress();

            transactionProcessor.mStrategy.sendToRecipient(transactionProcessor,
                    new ITransactionStrategy.TxCallback() {
                        @Override
                        public void onSuccess() {
                            transactionProcessor
                                    .transactionSuccess(assetCallback,
                                        new SendFundsSuccessEvent()
                                        .originChat()
                                        .recipient(Integer.toString(user.getTelegramId()))
                                        .putIsTip(transactionProcessor.mIsTip));
                        }

                        @Override
                        public void onError(String error) {
                            // Starting from the unknown state means any code not listed keeps it,
                            // with the raw code stored for display. OWNER_NOT_FOUND and the
                            // destination-id code both become the not-a-gem-user state, which the
                            // failure handler turns into text naming the recipient.
                            transactionProcessor.mState = STATE_FAILED_UNKNOWN;

                            switch (error) {
                                case "NO_BITCOIN_ADDRESS":
                                    transactionProcessor.mState = STATE_FAILED_NO_BITCOIN_ADDRESS;
                                    break;
                                case "DESTINATION_TELEGRAM_ID_NOT_FOUND":
                                case "OWNER_NOT_FOUND":
                                    transactionProcessor.mState = STATE_FAILED_RECIPIENT_NOT_GEM_USER;
                                    break;
                                case "TX_AMOUNT_LOW":
                                    transactionProcessor.mState = STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL;
                                    break;
                                case "ILLEGAL_MAX_MONEY":
                                case "NOT_ENOUGH_FUNDS":
                                    transactionProcessor.mState = STATE_FAILED_INSUFFICIENT_FUNDS;
                                    break;
                                case "AUTHENTICATION_FAILED":
                                case "UNDEFINED_ASSET_QUANTITY":
                                case "INVALID_LEDGER_INDEX":
                                    transactionProcessor.mState = STATE_FAILED_INVALID_PARAMS;
                                    transactionProcessor.mAdditionalErrorString = error;
                                    break;
                                default:
                                    transactionProcessor.mAdditionalErrorString = error;
                                    break;
                            }
                            // The tracked error is the mapped state constant, not the raw code
                            // from the strategy.
                            transactionProcessor
                                    .trackError(new SendFundsErrorEvent()
                                            .originChat()
                                            .error(transactionProcessor.mState)
                                            .recipient(Integer.toString(user.getTelegramId())));
                            assetCallback.onSendAssetFailure();
                        }
                    });
        }

        public String getName() {
            return getRecipientName(this);
        }

        @Override
        protected String createConfirmMessage(Context context, Value value) {
            // Fills the localized question with the value string, which includes the converted
            // amount for an ExchangeValue, and with the recipient's full name.
            return context.getString(R.string.AreYouSureSendCurrency, value.getValueString(), getName());
        }

        public int getUserId() {
            return mRecipient.getTelegramId();
        }

        @Override
        public String toString() {
            return "SingleUserDestination{" +
                    "mRecipient=" + mRecipient.getUsername() +
                    '}';
        }

        @SuppressWarnings("unused")
        public boolean isPartOfGroup() {
            return mIsGroup;
        }

        public boolean isTip() {
            return mIsTip;
        }
    }

    /**
     * Keeps the members passed in, except null entries and those the user center reports as app
     * users, each with a selection flag. TYPE_PAY_EACH pays the full value to each selected
     * member, and TYPE_DIVIDE_SUM splits it among them. Any other type falls back to
     * single-recipient amounts and yields null confirmation and amount strings.
     */
    public static class GroupUserDestination extends Destination {
        public static final int TYPE_PAY_EACH = 0;
        public static final int TYPE_DIVIDE_SUM = 1;
        final IUserCenter mUserCenter;
        int mType;
        List<GroupParticipant> mRecipients;

        public GroupUserDestination(IUserCenter userCenter, int type, List<UserObject> recipients) {
            this(userCenter, type, recipients, null);
        }

        /**
         * A null selected list selects everyone; otherwise a member is selected only if its id is
         * in the list. Example: members A, B and C, none of them app users, with the selected list
         * holding B's id are all kept, but size() counts only B.
         */
        public GroupUserDestination(IUserCenter userCenter, int type, List<UserObject> recipients, List<Integer> selected) {
            mUserCenter = userCenter;
            mType = type;
            mRecipients = new ArrayList<>();
            for (UserObject recipient : recipients) {
                if (recipient != null && !mUserCenter.isAppUser(recipient.getTelegramId())) {

                    mRecipients.add(new GroupParticipant(recipient,
                            selected == null
                                    || selected.contains(recipient.getTelegramId())));
                }
            }
        }

        /**
         * Every per-user and total amount divides or multiplies by this count; the divisions check
         * for zero.
         */
        public int size() {
            int total = 0;
            for (GroupParticipant recipient : mRecipients) {
                total += (recipient.mIsSelected ? 1 : 0);
            }
            return total;
        }

        public List<GroupParticipant> getParticipants() {
            return mRecipients;
        }

        public List<GroupParticipant> getSelectedParticipants() {
            ArrayList<GroupParticipant> recipients = new ArrayList<>();
            for (GroupParticipant recipient : mRecipients) {
                if (recipient.isSelected()) {
                    recipients.add(recipient);
                }
            }
            return recipients;
        }

        /**
         * Error codes map as in the single-user case, but the not-a-gem-user state later becomes
         * the group failure text instead of one naming a recipient, and events carry the selected
         * count instead of an id.
         */
        @Override
        public void send(final TransactionProcessor transactionProcessor, final OnSendAssetCallback assetCallback) {
            transactionProcessor.trackRequest(new SendFundsRequestEvent().originChat()
                    .recipientSize(this.size()));
            assetCallback.onSendAssetInProgress();
            transactionProcessor.mStrategy.sendToRecipients(transactionProcessor,
                    new ITransactionStrategy.TxCallback() {
                        @Override
                        public void onSuccess() {
                            transactionProcessor.transactionSuccess(assetCallback,
                                    new SendFundsSuccessEvent()
                                    .originChat()
                                    .recipientSize(size())
                                    .putIsGroup());
                        }

                        @Override
                        public void onError(String error) {
                            transactionProcessor.mState = STATE_FAILED_UNKNOWN;

                            switch (error) {
                                case "OWNER_NOT_FOUND":
                                case "DESTINATION_TELEGRAM_ID_NOT_FOUND":
                                    transactionProcessor.mState = STATE_FAILED_RECIPIENT_NOT_GEM_USER;
                                    break;
                                case "TX_AMOUNT_LOW":
                                    transactionProcessor.mState = STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL;
                                    break;
                                case "ILLEGAL_MAX_MONEY":
                                case "NOT_ENOUGH_FUNDS":
                                    transactionProcessor.mState = STATE_FAILED_INSUFFICIENT_FUNDS;
                                    break;
                                case "NO_BITCOIN_ADDRESS":
                                    transactionProcessor.mState = STATE_FAILED_NO_BITCOIN_ADDRESS;
                                    break;
                                case "UNDEFINED_ASSET_QUANTITY":
                                case "INVALID_LEDGER_INDEX":
                                case "AUTHENTICATION_FAILED":
                                    transactionProcessor.mState = STATE_FAILED_INVALID_PARAMS;
                                    transactionProcessor.mAdditionalErrorString = error;
                                    break;
                                default:
                                    transactionProcessor.mAdditionalErrorString = error;
                                    break;
                            }
                            transactionProcessor
                                    .trackError(new SendFundsErrorEvent()
                                    .originChat()
                                    .error(transactionProcessor.mState)
                                            .recipientSize(GroupUserDestination.this.size()));

                            assetCallback.onSendAssetFailure();
                        }
                    });
        }

        @Override
        protected String createConfirmMessage(Context context, Value value) {
            // amountPerUser divides as doubles and builds the BigDecimal from the resulting
            // double, so 10 over 3 gives the exact binary expansion of 3.333…, which the currency
            // format then rounds.
            BigDecimal bigDecimal = value.getOriginalAmount();
            final BigDecimal amountPerUser;

            if (size() == 0) {
                amountPerUser = BigDecimal.ZERO;
            } else {
                amountPerUser = new BigDecimal(bigDecimal.doubleValue() / size());
            }

            String message = null;

            // Each User Push transactions out to every user
            if (mType == TYPE_PAY_EACH) {
                // For pay-each the entered amount is each share and the total multiplies it by the
                // selected count: 5 to 4 users shows 5 each and 20 in total.
                BigDecimal total = value.getOriginalAmount().multiply(BigDecimal.valueOf(size()));

                message =
                        String.format("%s GetGems users\n%s each\n%s total",
                                size(),
                                value.getValueString(),
                                value.getValueString(total));
            } else if (mType == TYPE_DIVIDE_SUM) {
                // For divide-sum the entered amount is the total and each share is amountPerUser;
                // with no one selected each share shows as zero.
                message =
                        String.format("%s GetGems users\n%s each\n%s total", size(),
                                value.getValueString(amountPerUser),
                                value.getValueString(value.getOriginalAmount()));
            }

            return message;
        }

        @Override
        public long getLongValue(Value value) {
            if (mType == TYPE_DIVIDE_SUM) {
                long longValue = value.getLong();
                int size = size();
                return size == 0 ? 0 : (longValue / size);
            } else {
                return super.getLongValue(value);
            }
        }

        @Override
        public long getTotalLongValue(Value value) {
            if (mType == TYPE_PAY_EACH) {
                long longValue = value.getLong();
                return size() * longValue;
            } else {
                return value.getLong();
            }
        }

        /**
         * Drops each member the user center does not report as a gem user. The iterator is shared
         * with the emitter, and Observable.just emits synchronously, so each false result reaches
         * doOnNext before the loop calls next again, and it.remove() deletes that same member.
         * Removing through the iterator keeps the ongoing iteration valid.
         */
        @Override
        public void update() {
            Iterator<GroupParticipant> it = mRecipients.iterator();

            rx.Observable.create(new rx.Observable.OnSubscribe<GroupParticipant>() {

                @Override
                public void call(Subscriber<? super GroupParticipant> subscriber) {
                    while (it.hasNext()) {
                        subscriber.onNext(it.next());
                    }
                    subscriber.onCompleted();
                }
            }).flatMap(new Func1<GroupParticipant, rx.Observable<Boolean>>() {
                @Override
                public rx.Observable<Boolean> call(final GroupParticipant groupParticipant) {
                    return rx.Observable.just(mUserCenter.isGemUser(groupParticipant.getId()));
                }
            }).filter(new Func1<Boolean, Boolean>() {                   // 删除非固钻用户
                @Override
                public Boolean call(Boolean aBoolean) {
                    return !aBoolean;
                }
            }).doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // remove non gem users
                    if (!aBoolean) {
                        it.remove();
                    }
                }
            }).subscribe(new BaseSubscriber<Boolean>("GroupUserDestination"));
        }

        @Override
        public String getAmountString(Value value) {
            // With pay-each the full value string is also each member's share.
            if (mType == TYPE_PAY_EACH) {
                return value.getValueString();
            } else if (mType == TYPE_DIVIDE_SUM) {
                BigDecimal amount = value.getOriginalAmount();
                // The division uses DECIMAL64 precision, so 10 / 3 keeps its fraction whatever the
                // dividend's scale. This can differ from the per-user figure in
                // createConfirmMessage, which divides as doubles.
                return value.getValueString(size() == 0 ? BigDecimal.ZERO : amount.divide(BigDecimal.valueOf(size()), MathContext.DECIMAL64));
            } else {
                return null;
            }
        }

        @SuppressWarnings("unused")
        public int getType() {
            return mType;
        }

        @Override
        public int getCount() {
            return getSelectedParticipants().size();
        }

        @SuppressWarnings("unused")
        public boolean isEmpty() {
            return mRecipients.isEmpty();
        }

        @Override
        public String toString() {
            return "GroupUserDestination{" +
                    "mRecipients=" + mRecipients +
                    '}';
        }
    }

    /**
     * Behaves like the group destination, except that update drops members without a bitcoin
     * deposit address.
     */
    public static class BtcGroupUserDestination extends GroupUserDestination {
        public BtcGroupUserDestination(IUserCenter userCenter, int type, List<UserObject> recipients) {
            this(userCenter, type, recipients, null);
        }

        public BtcGroupUserDestination(IUserCenter userCenter, int type, List<UserObject> recipients, List<Integer> selected) {
            super(userCenter, type, recipients, selected);
        }

        /**
         * Here the check returns an observable from the user center. it.remove() deletes the
         * member last taken from the iterator, so a removal matches the checked member only when
         * that observable emits before the loop advances.
         */
        @Override
        public void update() {
            Iterator<GroupParticipant> it = mRecipients.iterator();

            rx.Observable
                    .create(new rx.Observable.OnSubscribe<GroupParticipant>() {
                        @Override
                        public void call(Subscriber<? super GroupParticipant> subscriber) {
                            while (it.hasNext()) {
                                subscriber.onNext(it.next());
                            }
                            subscriber.onCompleted();
                        }
                    })
                    .flatMap(new Func1<GroupParticipant, rx.Observable<Boolean>>() {
                        @Override
                        public rx.Observable<Boolean> call(final GroupParticipant groupParticipant) {
                            return mUserCenter.doesUserHasBitcoinDepositAddress(groupParticipant.getId());
                        }
                    })
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean aBoolean) {
                            return !aBoolean;
                        }
                    })
                    .doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // remove non btc users
                            if (!aBoolean) {
                                it.remove();
                            }
                        }
                    })
                    .subscribe(new BaseSubscriber<Boolean>("BtcGroupUserDestination"));
        }
    }

    /**
     * Pays for a PurchaseItem through the strategy's purchase; Builder.build takes the amount from
     * getAmount here instead of any amount set on the builder.
     */
    public static class PurchaseDestination extends Destination {

        private final Context mContext;
        PurchaseItem mPurchaseItem;

        public PurchaseDestination(Context context, PurchaseItem purchaseItem) {
            mPurchaseItem = purchaseItem;
            mContext = context;
        }

        @SuppressWarnings("unused")
        public String getConfirmationTitle() {
            return mPurchaseItem.getConfirmationTitle(mContext);
        }


        @SuppressWarnings("unused")
        public PurchaseItem getItem() {
            return mPurchaseItem;
        }

        /**
         * Divides the item's value by the COIN unit value, then wraps the quotient with
         * BigDecimal.valueOf.
         */
        public BigDecimal getAmount() {
            return BigDecimal.valueOf(mPurchaseItem.getValue() / CoinWrapper.COIN.getValue());
        }

        @Override
        public void send(final TransactionProcessor transactionProcessor, final OnSendAssetCallback assetCallback) {
            final PurchaseItem purchaseItem = getItem();
            transactionProcessor.trackRequest(new PurchaseRequestEvent().item(purchaseItem));
            assetCallback.onSendAssetInProgress();
            transactionProcessor.mStrategy.purchase(transactionProcessor, new ITransactionStrategy.TxCallback() {
                @Override
                public void onSuccess() {
                    transactionProcessor.transactionSuccess(assetCallback,
                            new PurchaseSuccessEvent().item(purchaseItem));
                }

                @Override
                public void onError(String error) {
                    // Purchase errors map to fewer states: a product without codes becomes the
                    // out-of-stock text, and codes not listed, for example TX_AMOUNT_LOW, stay in
                    // the unknown state and are shown raw.
                    transactionProcessor.mState = STATE_FAILED_UNKNOWN;

                    switch (error) {
                        case "NOT_ENOUGH_FUNDS":
                            transactionProcessor.mState = STATE_FAILED_INSUFFICIENT_FUNDS;
                            break;
                        case "PRODUCT_NOT_FOUND":
                        case "UNDEFINED_ASSET_QUANTITY":
                        case "INVALID_LEDGER_INDEX":
                        case "AUTHENTICATION_FAILED":
                            transactionProcessor.mState = STATE_FAILED_INVALID_PARAMS;
                            transactionProcessor.mAdditionalErrorString = error;
                            break;
                        case "PRODUCT_NO_CODES":
                            transactionProcessor.mState = STATE_FAILED_PURCHASE_QUANTITY_EMPTY;
                            break;
                        default:
                            transactionProcessor.mAdditionalErrorString = error;
                            break;
                    }
                    transactionProcessor
                            .trackError(new PurchaseErrorEvent()
                                    .item(purchaseItem)
                                    .error(transactionProcessor.mState));

                    assetCallback.onSendAssetFailure();
                }
            });
        }

        @Override
        public String createConfirmMessage(Context context, Value value) {
            // Fills the localized question with the item's confirmation title and the value
            // string.
            return context.getString(R.string.AreYouSurePurchase, getConfirmationTitle(), value.getValueString());
        }

        @Override
        public String toString() {
            return "PurchaseDestination{" +
                    "mPurchaseItem=" + mPurchaseItem.getName() +
                    '}';
        }

    }

    /**
     * Sends on chain to a typed address through sendToAddress; calcFee flags only this destination
     * as on chain.
     */
    public static class AddressDestination extends Destination {
        String mAddress;

        public AddressDestination(String address) {
            this.mAddress = address;
        }

        public String getAddress() {
            return mAddress;
        }

        @Override
        public void send(final TransactionProcessor transactionProcessor, final OnSendAssetCallback assetCallback) {
            final String address = getAddress();
            transactionProcessor.trackRequest(new SendFundsRequestEvent().originWallet()
                    .recipient(address));
            assetCallback.onSendAssetInProgress();
            transactionProcessor.mStrategy.sendToAddress(transactionProcessor, new ITransactionStrategy.TxCallback() {
                @Override
                public void onSuccess() {
                    transactionProcessor.transactionSuccess(assetCallback,
                            new SendFundsSuccessEvent()
                                    .originWallet()
                                    .recipient(address));
                }

                @Override
                public void onError(String error) {
                    // Authentication and ledger codes map here to withdrawal-failed, not
                    // invalid-params, so the user sees the generic withdrawal text rather than the
                    // internal error with the code; sending to one's own address gets its own
                    // state.
                    transactionProcessor.mState = STATE_FAILED_UNKNOWN;

                    switch (error) {
                        case "TX_AMOUNT_LOW":
                        case "WITHDRAW_AMOUNT_TOO_SMALL":
                            transactionProcessor.mState = STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL;
                            break;
                        case "ILLEGAL_MAX_MONEY":
                        case "NOT_ENOUGH_FUNDS":
                            transactionProcessor.mState = STATE_FAILED_INSUFFICIENT_FUNDS;
                            break;
                        case "ERROR_WITHDRAWING_FUNDS":
                        case "UNDEFINED_ASSET_QUANTITY":
                        case "INVALID_LEDGER_INDEX":
                        case "AUTHENTICATION_FAILED":
                            transactionProcessor.mState = STATE_FAILED_WITHDRAWAL_FAILED;
                            transactionProcessor.mAdditionalErrorString = error;
                            break;
                        case "NO_BITCOIN_ADDRESS":
                            transactionProcessor.mState = STATE_FAILED_NO_BITCOIN_ADDRESS;
                            break;
                        case "USER_WITHDRAWING_HIMSELF":
                            transactionProcessor.mState = STATE_FAILED_USER_WITHDRAWING_HIMSELFS;
                            break;
                        default:
                            transactionProcessor.mAdditionalErrorString = error;
                            break;
                    }

                    // Unlike the other destinations, the tracked error is the raw code from the
                    // strategy, not the mapped state.
                    transactionProcessor
                            .trackError(new SendFundsErrorEvent()
                                    .originWallet()
                                    .recipient(address)
                                    .error(error)
                            );

                    assetCallback.onSendAssetFailure();
                }
            });
        }

        @Override
        protected String createConfirmMessage(Context context, Value value) {
            // Fills the localized question with the value string and the raw address as typed.
            return context.getString(R.string.AreYouSureSendCurrency, value.getValueString(), getAddress());
        }

        @Override
        public String toString() {
            return "AddressDestination{" +
                    "mAddress='" + mAddress + '\'' +
                    '}';
        }

    }

    /**
     * Receives the strategy's fee result as relayed by calcFee, which skips the relay when this
     * callback is null.
     */
    public interface CalcFeeCallback {
        void onCalcFeeSuccess(CoinWrapper coin);
        void onCalcFeeError(String error);
    }
}
