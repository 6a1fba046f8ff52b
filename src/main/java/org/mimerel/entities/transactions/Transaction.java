/*
 * Models one wallet payment or shop purchase and drives it from a balance check, through PIN
 * confirmation, to sending, reporting progress to a TransactionCallback. The Builder picks the
 * wallet from the currencies, asks that wallet's createTransaction for a Transaction, and attaches
 * a Destination, a callback and the app user. A Value subclass holds the amount and defines how it
 * becomes smallest units and display text. process checks funds, then processRequest lets the
 * Destination run the PIN dialog through the IPassphraseDecoder; on success it calls
 * Destination.send, which hands the work to the IWalletStrategy. Each Destination maps strategy
 * error codes into the shared state field, and the send-asset callback in processRequest turns
 * that state into user text. The strategy and decoder must be set before process reaches them, and
 * the message builder before an encoded message is requested.
 */
package org.mimerel.entities.transactions;

import android.content.Context;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.bitcoinj.core.Coin;
import org.mimerel.analytics.mixpanel.events.PurchaseErrorEvent;
import org.mimerel.analytics.mixpanel.events.PurchaseRequestEvent;
import org.mimerel.analytics.mixpanel.events.PurchaseSuccessEvent;
import org.mimerel.entities.shop.items.PurchaseItem;
import org.mimerel.entities.valuedItem.StickerValuedItem;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.strategy.IWalletStrategy;
import org.mimerel.getgems.R;
import org.mimerel.getgems.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsErrorEvent;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsRequestEvent;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsSuccessEvent;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.interactors.GemsUserInteractor;
import org.mimerel.interactors.WalletInteractor;
import org.mimerel.interfaces.IPassphraseDecoder;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.dialogs.DialogCenter;
import org.mimerel.ui.dialogs.PinCodeDialog;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.LocaleController;
import org.telegram.messenger.UserConfig;

public class Transaction {
    private static final String TAG = Transaction.class.getSimpleName();

    /**
     * These strings are both the values of state and the keys that the failure switch in
     * processRequest maps to user text; the first three are package-visible and the rest are
     * private.
     */
    static final String STATE_SUCCESS = "STATE_SUCCESS";
    static final String STATE_PENDING = "STATE_PENDING";
    static final String STATE_FAILED_RECIPIENT_NOT_GEM_USER = "STATE_FAILED_RECIPIENT_NOT_GEM_USER";
    private static final String STATE_FAILED_WITHDRAWAL_FAILED = "STATE_FAILED_WITHDRAWAL_FAILED";
    private static final String STATE_FAILED_INSUFFICIENT_FUNDS = "STATE_FAILED_INSUFFICIENT_FUNDS";
    private static final String STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL = "STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL";
    private static final String STATE_FAILED_INVALID_PIN_CODE = "STATE_FAILED_INVALID_PIN_CODE";
    private static final String STATE_FAILED_INVALID_PARAMS = "STATE_FAILED_INVALID_PARAMS";
    private static final String STATE_FAILED_UNKNOWN = "STATE_FAILED_UNKNOWN";
    private static final String STATE_FAILED_PURCHASE_QUANTITY_EMPTY = "STATE_FAILED_PURCHASE_QUANTITY_EMPTY";

    /**
     * Starts as pending. transactionSuccess sets it to success; process, the decrypt-failure
     * handler or a Destination's failure handler set it to a failure code.
     */
    private String state = STATE_PENDING;

    private Value mValue;
    private Destination mDestination;
    private UserObject mAppUser;

    /**
     * Read directly by Destination.decryptPassphraseUsingPin, so it must be set before process
     * gets past its early checks.
     */
    private IPassphraseDecoder mPassphraseDecoder;
    /**
     * mSeed and the three strings below stay null until the PIN decrypt succeeds, and are readable
     * through the getters after that.
     */
    private byte[] mSeed;

    private TransactionMessageBuilder mMessageBuilder;
    private StickerValuedItem mValuedItem;
    private IWalletStrategy strategy;

    /**
     * Holds the strategy's raw error code for invalid-params, withdrawal-failed and unrecognised
     * codes; only the unknown case shows it to the user.
     */
    private String additionalErrorString;
    private String decryptedPassphrase;
    private String pinHash;
    private String password;

    /**
     * Set by Builder.build or setCallback. process calls it without a null check, while the later
     * steps in processRequest do check it.
     */
    private TransactionCallback transactionCallback;

    /**
     * Package-private, so code outside this package obtains instances through the Builder.
     */
    Transaction(Value value) {
        mValue = value;
    }

    /**
     * Example: a pay-each group of 3 at 0.5 each needs 150,000,000 from getLongValue, so a balance
     * of 100,000,000 fails here. Funds are checked first; a pay-each group with nobody selected
     * counts as 0 and passes, then reaches the empty check. Only when both checks pass does
     * control move to processRequest and its PIN dialog.
     */
    public void process(Context context) {
        // The balance check uses getLongValue(), so pay-each groups are checked on the multiplied
        // total. It fails before any PIN
        // dialog is shown. transactionCallback must be set here, because both early failures call
        // it without a null check.
        if (getLongValue() > getWallet().getBalance().getValue()) {
            state = STATE_FAILED_INSUFFICIENT_FUNDS;
            transactionCallback.onTransactionFailure(this, LocaleController.getString("GemsTransactionInsufficentFunds", R.string.GemsTransactionInsufficentFunds));
        } else {
            if (mDestination instanceof GroupUserDestination && ((GroupUserDestination) mDestination).isEmpty()) {
                state = STATE_FAILED_RECIPIENT_NOT_GEM_USER;
                transactionCallback.onTransactionFailure(this, LocaleController.getString("SendGemsFailSentViralGroup", R.string.SendGemsFailSentViralGroup));
            } else {
                processRequest(context, transactionCallback);
            }
        }
    }

    /**
     * The wording depends on the destination kind: single user, group, purchase or address.
     */
    public String createConfirmMessage() {
        return mDestination.createConfirmMessage(mValue);
    }

    /**
     * Needs setMessageBuilder first. processRequest calls this on success unless a sticker item is
     * attached to a non-group send, and on any failure whose state is
     * STATE_FAILED_RECIPIENT_NOT_GEM_USER.
     */
    public String createEncodedMessage() {
        return mMessageBuilder.createMessage(this);
    }

    /**
     * The decoder drives three outcomes. onVerifyingPin reports the start, onDecryptFailure ends
     * with the invalid-PIN state, and onDecryptSuccess stores the credentials and sends.
     */
    private void processRequest(Context context, final TransactionCallback callback) {
        mDestination.decryptPassphraseUsingPin(this, context, new IPassphraseDecoder.DecryptPassphraseUsingPinCallback() {

            @Override
            public void onDecryptSuccess(String passphrase, byte[] seed, String pinHash, String password) {
                // The credentials are stored before send because the strategy receives this
                // Transaction and can read them through the getters.
                decryptedPassphrase = passphrase;
                mSeed = seed;
                Transaction.this.pinHash = pinHash;
                Transaction.this.password = password;

                // A new callback is built for each send; the Destination calls it after it has
                // mapped any strategy error into state.
                OnSendAssetCallback sendAssetCallback = new OnSendAssetCallback() {
                    @Override
                    public void onSendAssetSuccess(Transaction transaction) {
                        if (callback != null) {
                            // mValuedItem is typed StickerValuedItem, so the isInstance test is
                            // true whenever it is non-null. In effect, the encoded message goes
                            // out unless a sticker item is attached and the destination is not a
                            // group.
                            if (mValuedItem == null || !StickerValuedItem.class.isInstance(mValuedItem)
                                    || GroupUserDestination.class.isInstance(mDestination)) {
                                callback.onTransactionMessage(Transaction.this, createEncodedMessage());
                            }

                            // In every Destination here this is the same transaction the send
                            // started with.
                            callback.onTransactionSuccess(transaction);
                        }
                    }

                    @Override
                    public void onSendAssetFailure(Transaction transaction) {
                        // Logs the raw state code before it is turned into user text.
                        LoggerImpl.error(WalletInteractor.TAG + "." + TAG, transaction.getErrorCode());
                        String error = getErrorCode();

                        // For a single recipient who is not a gem user, the message names them by
                        // first name, or by last name when the first name is null or empty. The
                        // formatted text is not one of the state codes, so the switch below leaves
                        // it unchanged.
                        if (mDestination instanceof SingleUserDestination && error.equals(STATE_FAILED_RECIPIENT_NOT_GEM_USER)) {
                            String message = LocaleController.getString("SendGemsFailSentViral", R.string.SendGemsFailSentViral);
                            SingleUserDestination destination = (SingleUserDestination) mDestination;
                            UserObject recipient = destination.getUser();

                            String userName = recipient.mFirstName;
                            if (userName == null || userName.isEmpty()) {
                                userName = recipient.mLastName;
                            }

                            error = LocaleController.formatStringSimple(message, userName);
                        }

                        // Codes without a case, such as STATE_FAILED_INVALID_PARAMS, reach the
                        // callback as the raw state string; a group's STATE_FAILED_RECIPIENT_NOT_GEM_USER
                        // is mapped to the group message below.
                        switch (error) {
                            case STATE_FAILED_UNKNOWN:
                                // additionalErrorString was filled by the default branch of the
                                // Destination's switch, so the user sees the unrecognised strategy
                                // code after the prefix.
                                error = "Unknown - " + additionalErrorString;
                                break;
                            case STATE_FAILED_INVALID_PIN_CODE:
                                error = LocaleController.getString("CouldNotVerifyPin", R.string.CouldNotVerifyPin);
                                break;
                            case STATE_FAILED_INSUFFICIENT_FUNDS:
                                error = LocaleController.getString("GemsTransactionInsufficentFunds", R.string.GemsTransactionInsufficentFunds);
                                break;
                            case STATE_FAILED_WITHDRAWAL_FAILED:
                                error = LocaleController.formatString("GemsTransactionFailedWithdrawl", R.string.GemsTransactionFailedWithdrawl);
                                break;
                            case STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL:
                                error = LocaleController.getString("GemsBtcSendValueTooSmall", R.string.GemsBtcSendValueTooSmall);
                                break;
                            case STATE_FAILED_PURCHASE_QUANTITY_EMPTY:
                                error = LocaleController.getString("GemsPurchaseItemOutOfStock", R.string.GemsPurchaseItemOutOfStock);
                                break;
                            case STATE_FAILED_RECIPIENT_NOT_GEM_USER:
                                error = LocaleController.getString("SendGemsFailSentViralGroup", R.string.SendGemsFailSentViralGroup);
                                break;
                        }

                        if (callback != null) {
                            // The test reads state rather than the possibly reformatted error, so
                            // single and group recipient-not-gem-user failures both emit the
                            // encoded message before the failure is reported.
                            if (state.equals(STATE_FAILED_RECIPIENT_NOT_GEM_USER)) {
                                callback.onTransactionMessage(Transaction.this, createEncodedMessage());
                            }

                            callback.onTransactionFailure(transaction, error);
                        }
                    }
                };

                // Throws a RuntimeException carrying toString when no strategy was set, before
                // send would dereference it.
                testStrategy();
                mDestination.send(Transaction.this, sendAssetCallback);
            }

            @Override
            public void onVerifyingPin() {
                // The decoder reports that the PIN check has begun; this reaches the caller as
                // onTransactionStarted.
                if (callback != null) {
                    callback.onTransactionStarted(Transaction.this);
                }
            }

            @Override
            public void onDecryptFailure(String error) {
                // Only a PIN-hash mismatch is turned into user text. Any other decoder error
                // reaches the callback unchanged, but state becomes the invalid-PIN code in every
                // case.
                switch (error) {
                    case "USER_PINHASH_MISMATCH":
                        error = LocaleController.getString("GemsPinCodeIncorrect", org.telegram.messenger.R.string.GemsPinCodeIncorrect);
                        break;
                }

                state = STATE_FAILED_INVALID_PIN_CODE;
                if (callback != null) {
                    callback.onTransactionFailure(Transaction.this, error);
                }
            }
        });
    }

    /**
     * Estimates the fee for the whole send. The amount includes the pay-each multiplier, and
     * recipientCount is 1 for single, address and purchase destinations or the selected count for
     * a group. Unlike processRequest, this does not run testStrategy, so strategy must already be
     * set. emptyWallet is passed to the strategy unchanged.
     */
    public void calcFee(boolean emptyWallet, final CalcFeeCallback callback) {
        CoinWrapper amount = new CoinWrapper(getLongValue());
        int recipientCount = getDestination().getCount();
        strategy.calcFee(amount, recipientCount, emptyWallet, new IWalletStrategy.CalcFeeCallback() {
            @Override
            public void onCalcFeeSuccess(CoinWrapper feeAmount) {
                if (callback != null) {
                    callback.onCalcFeeSuccess(feeAmount);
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
     * Shared by the success paths of all Destinations. state is set before tracking and before the
     * callback, so the callback already sees STATE_SUCCESS.
     */
    private void transactionSuccess(OnSendAssetCallback callback, BaseEvent event) {
        state = STATE_SUCCESS;
        trackSuccess(event);

        if (callback != null) {
            callback.onSendAssetSuccess(this);
        }
    }

    /**
     * Records the phase under transaction_operation, then fills send-fund events with the original
     * amount formatted in the value's currency, that currency, and the wallet's currency as asset
     * type. For an ExchangeValue the original amount is the figure in the entered currency. Other
     * events, such as purchase ones, are tracked as given.
     */
    private void trackRequest(BaseEvent event) {
        LoggerImpl.setString("transaction_operation", "request");

        if (event instanceof SendFundsRequestEvent) {
            SendFundsRequestEvent requestEvent = (SendFundsRequestEvent) event;
            Currency currency = mValue.getCurrency();
            Wallet wallet = mValue.getWallet();

            AnalyticsUtil.track(requestEvent.amount(currency.format(mValue.getOriginalAmount())).currencyType(currency).assetType(wallet.getCurrency()));
        } else {
            AnalyticsUtil.track(event);
        }
    }

    /**
     * Fills success events the same way as trackRequest, after marking the phase as success.
     */
    private void trackSuccess(BaseEvent event) {
        LoggerImpl.setString("transaction_operation", "success");

        if (event instanceof SendFundsSuccessEvent) {
            SendFundsSuccessEvent successEvent = (SendFundsSuccessEvent) event;
            Currency currency = mValue.getCurrency();
            Wallet wallet = mValue.getWallet();

            AnalyticsUtil.track(successEvent.amount(currency.format(mValue.getOriginalAmount())).currencyType(currency).assetType(wallet.getCurrency()));
        } else {
            AnalyticsUtil.track(event);
        }
    }

    /**
     * Fills error events the same way as trackRequest; the caller has already set the event's
     * error field.
     */
    private void trackError(BaseEvent event) {
        LoggerImpl.setString("transaction_operation", "failed");

        if (event instanceof SendFundsErrorEvent) {
            SendFundsErrorEvent errorEvent = (SendFundsErrorEvent) event;
            Currency currency = mValue.getCurrency();
            Wallet wallet = mValue.getWallet();

            AnalyticsUtil.track(errorEvent.amount(currency.format(mValue.getOriginalAmount())).currencyType(currency).assetType(wallet.getCurrency()));
        } else {
            AnalyticsUtil.track(event);
        }
    }

    /**
     * The error code is simply the state string.
     */
    private String getErrorCode() {
        return state;
    }

    private void testStrategy() {
        if (strategy == null) {
            throw new RuntimeException("Transaction Strategy is NULL " + toString());
        }
    }

    /**
     * Replaces any callback that Builder.build set.
     */
    public void setCallback(TransactionCallback callback) {
        transactionCallback = callback;
    }

    public String getPinHash() {
        return pinHash;
    }

    public String getDecryptedPassphrase() {
        return decryptedPassphrase;
    }

    public String getPassword() {
        return password;
    }

    public void setPassphraseDecoder(IPassphraseDecoder decoder) {
        mPassphraseDecoder = decoder;
    }

    public void setStrategy(IWalletStrategy strategy) {
        this.strategy = strategy;
    }

    public byte[] getSeed() {
        return mSeed;
    }

    public TransactionCallback getTransactionCallback() {
        return transactionCallback;
    }

    public void setDestination(Destination destination) {
        mDestination = destination;
    }

    public Destination getDestination() {
        return mDestination;
    }

    /**
     * The wallet comes from the Value, so it is fixed when the Value is built.
     */
    public Wallet getWallet() {
        return mValue.getWallet();
    }

    /**
     * Names the display currency in plural, which for a BitsValue is BITS rather than BTC.
     */
    public String getSendSuccessString() {
        Currency currency = mValue.getDisplayCurrency();
        return LocaleController.formatString("SendCurrencySuccess", R.string.GemsTransactionSuccess, currency.getPluralDisplayName());
    }

    /**
     * Total in smallest units. For TYPE_PAY_EACH (0) the per-user amount is multiplied by the
     * selected count, so 0.5 BTC to 3 selected users gives 50,000,000 × 3 = 150,000,000.
     * Divide-sum groups and all other destinations use a multiplier of 1, and a pay-each group
     * with nobody selected gives 0.
     */
    public long getLongValue() {
        int multiplier = 1;
        if (mDestination instanceof GroupUserDestination && ((GroupUserDestination) mDestination).getType() == 0) {
            multiplier = ((GroupUserDestination) mDestination).getSelectedParticipants().size();
        }

        return mValue.getLong() * multiplier;
    }

    /**
     * Converts back to whole coins, for example 150,000,000 / 100,000,000 = 1.5.
     */
    public double getDoubleValue() {
        return (double) getLongValue() / Coin.COIN.getValue();
    }

    /**
     * Groups format per-user amounts through the destination; other destinations use the Value's
     * own text.
     */
    public String getAmountString() {
        if (mDestination instanceof GroupUserDestination) {
            return ((GroupUserDestination) mDestination).getAmountString(mValue);
        }

        return mValue.getAmountString();
    }

    @Override
    public String toString() {
        return "Transaction{" +
                "state='" + state + '\'' +
                ", mValue=" + mValue +
                ", mDestination=" + mDestination +
                '}';
    }

    public String getState() {
        return state;
    }

    public Value getValue() {
        return mValue;
    }

    public void setMessageBuilder(TransactionMessageBuilder builder) {
        mMessageBuilder = builder;
    }

    public void setValuedItem(StickerValuedItem item) {
        mValuedItem = item;
    }

    public StickerValuedItem getValuedItem() {
        return mValuedItem;
    }

    public void setAppUser(UserObject appUser) {
        mAppUser = appUser;
    }

    public UserObject getAppUser() {
        return mAppUser;
    }

    /**
     * Internal callback from a Destination's send back to processRequest; each strategy outcome
     * leads to one call here.
     */
    public interface OnSendAssetCallback {
        void onSendAssetSuccess(Transaction transaction);
        void onSendAssetFailure(Transaction transaction);
    }

    /**
     * calcFee forwards the strategy's fee result here and drops it when the callback is null.
     */
    public interface CalcFeeCallback {
        void onCalcFeeSuccess(CoinWrapper fee);
        void onCalcFeeError(String error);
    }

    /**
     * An amount plus its currency and wallet. amount is kept in the wallet's unit, and subclasses
     * change only how it is shown. getValueString() and getAmountString() go through the
     * overridable one-argument forms, so subclass conversions still apply.
     */
    static public abstract class Value {
        protected BigDecimal amount;
        protected Currency currency;
        protected Wallet wallet;

        public Value(final BigDecimal amount, final Currency currency, Wallet wallet) {
            this.amount = amount;
            this.currency = currency;
            this.wallet = wallet;
        }

        /**
         * The currency used for formatting. BitsValue returns BITS here while its currency field
         * stays BTC.
         */
        protected Currency getDisplayCurrency() { return currency; }

        public Currency getCurrency() { return currency; }

        /**
         * ExchangeValue returns the figure entered before conversion; BitsValue does not override
         * this, so it returns the converted BTC amount.
         */
        protected BigDecimal getOriginalAmount() { return amount; }

        public BigDecimal getAmount() { return amount; }

        public String getAmountString() { return getAmountString(amount); }
        public String getAmountString(BigDecimal amount) {
            return getDisplayCurrency().format(amount);
        }

        public Wallet getWallet() { return wallet; }

        public String getValueString() { return getValueString(amount); }
        public String getValueString(BigDecimal amount) {
            return getValueString(amount, getDisplayCurrency());
        }

        /**
         * Joins the formatted amount and the currency's plural name with a single space.
         */
        public static String getValueString(BigDecimal amount, Currency currency) {
            return String.format("%s %s", currency.format(amount), currency.getPluralDisplayName());
        }

        public String toString() {
            return getValueString();
        }

        /**
         * Multiplies by Coin.COIN's value (100,000,000) to get smallest units. longValue drops any
         * fraction, so 0.123456789 becomes 12,345,678.
         */
        public long getLong() {
            return amount.multiply(BigDecimal.valueOf(Coin.COIN.getValue())).longValue();
        }
    }

    /**
     * An amount entered in another currency, converted to the wallet's currency for sending, while
     * display and analytics keep the entered figure.
     */
    public static class ExchangeValue extends Value {
        private final BigDecimal valueInInitialCurrency;
        private final Currency initialCurrency;

        public ExchangeValue(BigDecimal value, Currency intitalCurrency, Wallet wallet) {
            // The conversion runs through doubles: a value of 10 at an exchange rate of 2 stores 5
            // as amount. The currency field is set to the entered currency, so getCurrency and
            // formatting use that currency.
            super(BigDecimal.valueOf(value.doubleValue() / Wallet.getExchangeRate(wallet.getCurrency(), intitalCurrency).doubleValue()), intitalCurrency, wallet);

            valueInInitialCurrency = value;
            initialCurrency = intitalCurrency;
        }

        /**
         * Shows the entered figure rather than the converted one.
         */
        @Override
        public String getAmountString() {
            return getDisplayCurrency().format(valueInInitialCurrency);
        }

        @Override
        protected Currency getDisplayCurrency() {
            return currency;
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
        public String getValueString(BigDecimal amount) { return getValueString(amount, initialCurrency, getDisplayCurrency(), wallet); }

        /**
         * Prints the entered amount with its currency's name, then in parentheses that amount
         * divided by the wallet's rate for the entered currency, in the wallet's display currency.
         * At rate 2, an entry of 10 shows 10 outside the brackets and 5 inside.
         */
        public static String getValueString(BigDecimal amount, Currency initialCurrency, Currency currency, Wallet wallet) {
            // The division uses DECIMAL64 precision, so the converted figure keeps its fraction
            // whatever the scale of amount. A zero rate of any scale prints 0 instead of throwing
            // ArithmeticException on division by zero.
            BigDecimal exchangeRate = wallet.getExchangeRate(initialCurrency);
            return String.format("%s %s (%s %s)", currency.format(amount), currency.getPluralDisplayName(),
                    exchangeRate.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : wallet.getDisplayCurrency().format(amount.divide(exchangeRate, MathContext.DECIMAL64)),
                    wallet.getDisplayCurrency().getPluralDisplayName());
        }
    }

    /**
     * Gem amounts, sent from the gem wallet.
     */
    static public class GemValue extends Value {
        GemValue(BigDecimal value) {
            super(value, Currency.GEM, Wallet.gem());
        }
    }

    /**
     * BTC amounts, sent from the BTC wallet.
     */
    static public class BtcValue extends Value {
        BtcValue(BigDecimal amount) {
            super(amount, Currency.BTC, Wallet.btc());
        }
    }

    /**
     * Takes an amount in bits and stores it as BTC by multiplying by 0.000001, so 1500 bits
     * becomes 0.0015. The display methods divide back so the user sees bits.
     */
    static public class BitsValue extends BtcValue {
        private static final BigDecimal BITS_TO_BITCOIN_MULTIPLIER = BigDecimal.valueOf(0.000001);

        BitsValue(BigDecimal amount) {
            super(amount.multiply(BITS_TO_BITCOIN_MULTIPLIER));
        }

        @Override
        public String getAmountString() {
            // Divides back to bits, rounding HALF_EVEN at the amount's own scale, then formats the
            // double in BITS.
            return getDisplayCurrency().format(
                    amount
                    .divide(BITS_TO_BITCOIN_MULTIPLIER, RoundingMode.HALF_EVEN)
                    .doubleValue()
            );
        }

        @Override
        public String getValueString(BigDecimal amount) {
            // Converts a BTC amount to bits before formatting. Group messages pass BTC figures
            // from getOriginalAmount, so those also show in bits.
            return super.getValueString(
                    amount.divide(BITS_TO_BITCOIN_MULTIPLIER, RoundingMode.HALF_EVEN)
            );
        }

        /**
         * Only the display changes; getCurrency still returns BTC, so analytics report BTC
         * amounts.
         */
        @Override
        protected Currency getDisplayCurrency() {
            return Currency.BITS;
        }
    }

    /**
     * Where funds go. Each subclass tracks the request, calls the matching strategy method, maps
     * the strategy's error codes into the transaction's state, and then calls the
     * OnSendAssetCallback.
     */
    static public abstract class Destination {
        /**
         * Taken from GetGems when the destination is created.
         */
        DialogCenter mDialogCenter = GetGems.getDialogCenter();

        protected abstract String createConfirmMessage(Value value);
        public abstract void send(Transaction transaction, OnSendAssetCallback callback);

        /**
         * Builds the PIN dialog, which subclasses can override, and passes the app user, the
         * wallet and whether it is the gem wallet to the transaction's decoder. The decoder then
         * calls back into processRequest.
         */
        public void decryptPassphraseUsingPin(Transaction transaction, Context context, IPassphraseDecoder.DecryptPassphraseUsingPinCallback callback) {
            PinCodeDialog dialog = createConfirmByPinDialog(transaction, context);
            transaction.mPassphraseDecoder.decryptPassphraseUsingPin(transaction.getAppUser(), transaction.mValue.getWallet(), dialog, transaction.getWallet() instanceof GemWallet, callback);
        }

        protected PinCodeDialog createConfirmByPinDialog(Transaction transaction, Context context) {
            return mDialogCenter.createDefaultConfirmByPinDialog(context, transaction);
        }

        /**
         * Recipient count used by calcFee; only groups override it.
         */
        public int getCount() {
            return 1;
        }
    }

    /**
     * A single chat user as recipient. The tip and group flags are only stored for callers and
     * default to false.
     */
    static public class SingleUserDestination extends Destination {
        private final UserObject mRecipient;
        private final boolean mIsTip;
        private final boolean mIsGroup;

        public SingleUserDestination(final UserObject recipient) {
            this(recipient, false);
        }

        public SingleUserDestination(final UserObject recipient, boolean isTip) {
            this(recipient, isTip, false);
        }

        public SingleUserDestination(final UserObject recipient, boolean isTip, boolean isGroup) {
            mIsTip = isTip;
            mIsGroup = isGroup;
            mRecipient = recipient;
        }

        public UserObject getUser() {
            return mRecipient;
        }

        @Override
        public void send(final Transaction transaction, final OnSendAssetCallback callback) {
            final UserObject user = getUser();
            LoggerImpl.setString("transaction_operation", "send_to_recipient");
            transaction.trackRequest(new SendFundsRequestEvent().originChat().recipient(Integer.toString(user.getTelegramId())));

            transaction.strategy.sendToRecipient(transaction, new IWalletStrategy.SendToRecipientCallback() {
                @Override
                public void sendToRecipientSuccess() {
                    transaction.transactionSuccess(callback, new SendFundsSuccessEvent().originChat().recipient(Integer.toString(user.getTelegramId())));
                }

                @Override
                public void sendToRecipientFailure(String error) {
                    LoggerImpl.error(WalletInteractor.TAG + "." + TAG, "sendToRecipientFailure " + error);
                    // state is set to unknown first, so codes that match no case stay unknown
                    // while the default branch keeps the raw code.
                    transaction.state = STATE_FAILED_UNKNOWN;

                    // Both not-found codes mean the recipient is not a gem user, which
                    // processRequest turns into the invite message that names them.
                    switch (error) {
                        case "OWNER_NOT_FOUND":
                        case "DESTINATION_TELEGRAM_ID_NOT_FOUND":
                            transaction.state = STATE_FAILED_RECIPIENT_NOT_GEM_USER;
                            break;
                        case "TX_AMOUNT_LOW":
                            transaction.state = STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL;
                            break;
                        case "NOT_ENOUGH_FUNDS":
                        case "ILLEGAL_MAX_MONEY":
                            transaction.state = STATE_FAILED_INSUFFICIENT_FUNDS;
                            break;
                        case "UNDEFINED_ASSET_QUANTITY":
                        case "INVALID_LEDGER_INDEX":
                        case "AUTHENTICATION_FAILED":
                            // The raw code is kept here, although only the unknown case shows it
                            // to the user.
                            transaction.state = STATE_FAILED_INVALID_PARAMS;
                            transaction.additionalErrorString = error;
                            break;
                        default:
                            transaction.additionalErrorString = error;
                    }

                    // Tracked after mapping, so analytics receive the state code, whereas
                    // AddressDestination tracks the raw code.
                    transaction.trackError(new SendFundsErrorEvent().originChat().error(transaction.state).recipient(Integer.toString(user.getTelegramId())));

                    if (callback != null) {
                        callback.onSendAssetFailure(transaction);
                    }
                }
            });
        }

        /**
         * The recipient's full name, used in the confirm text.
         */
        public String getName() {
            return Transaction.getRecipientName(this);
        }

        @Override
        protected String createConfirmMessage(Value value) {
            // Fills the template with the value text and the recipient's full name.
            return LocaleController.formatString("AreYouSureSendCurrency", org.telegram.messenger.R.string.AreYouSureSendCurrency,
                    value.getValueString(), getName());
        }

        public int getUserId() {
            return mRecipient.getTelegramId();
        }

        public String toString() {
            return "SingleUserDestination{" +
                    "mRecipient=" + mRecipient.getUsername() +
                    '}';
        }

        public boolean isPartOfGroup() {
            return mIsGroup;
        }

        /**
         * TRUE if it is a tip, FALSE otherwise
         * @return if single transaction is a tip
         */
        public boolean isTip() {
            return mIsTip;
        }
    }

    /**
     * Selection state of one group member. The changed flag is only stored here and read back by
     * callers.
     */
    static public class GroupParticipant {
        UserObject mUser;
        boolean mIsSelected;
        private boolean mChanged;

        public GroupParticipant(UserObject user, boolean isSelected) {
            mUser = user;
            mIsSelected = isSelected;
        }

        public int getId() {
            return mUser.getTelegramId();
        }

        public UserObject getUser() {
            return mUser;
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public void toggleSelected() {
            mIsSelected = !mIsSelected;
        }

        public String toString() {
            return "GroupParticipant{" +
                    "mUser=" + mUser.getUsername() +
                    ", mIsSelected=" + mIsSelected +
                    '}';
        }

        public void setSelected(boolean selected) {
            mIsSelected = selected;
        }

        public void setChanged(boolean changed) {
            mChanged = changed;
        }

        public boolean isChanged() {
            return mChanged;
        }
    }

    /**
     * Several users from one chat. TYPE_PAY_EACH sends the value to each selected user, and
     * getLongValue multiplies the total; TYPE_DIVIDE_SUM keeps the value as the total, and the
     * texts show a per-user share. Selection lives in the GroupParticipant objects, so changes
     * after construction affect size, getCount and getLongValue.
     */
    static public class GroupUserDestination extends Destination {
        private GemsUserInteractor mGemsUsers;
        List<GroupParticipant> mRecipients;

        public static final int TYPE_PAY_EACH = 0;
        public static final int TYPE_DIVIDE_SUM = 1;

        int mType;

        public GroupUserDestination(final int type, List<UserObject> recipients) {
            this(type, recipients, null);
        }

        /**
         * Keeps only non-null users who are gem users and are not the current client. With
         * selectedIds null, each kept user starts selected; otherwise only users whose id is
         * listed do. Example: A (gem), B (not gem) and the client, with null ids, leaves only A,
         * selected.
         */
        public GroupUserDestination(final int type, List<UserObject> recipients, List<Integer> selectedIds) {
            mGemsUsers = GetGems.users();
            mType = type;
            mRecipients = new ArrayList<>();
            for (UserObject user : recipients) {
                if (user != null) {
                    if (mGemsUsers.isGemUser(user.getTelegramId())
                            && user.getTelegramId() != UserConfig.getClientUserId()) {
                        mRecipients.add(new GroupParticipant(user, selectedIds == null || selectedIds.contains(user.getTelegramId())));
                    }
                }
            }
        }

        /**
         * Counts the selected participants, which gives the same number as getCount.
         */
        public int size() {
            int count = 0;
            for (GroupParticipant mRecipient : mRecipients) {
                count += mRecipient.mIsSelected ? 1 : 0;
            }
            return count;
        }

        public List<GroupParticipant> getParticipants() {
            return mRecipients;
        }

        /**
         * Returns a new list on each call, so the participant list can't be changed through it,
         * but the GroupParticipant objects in it are shared.
         */
        public List<GroupParticipant> getSelectedParticipants() {
            ArrayList<GroupParticipant> subResult = new ArrayList<>();
            for (GroupParticipant recipient : mRecipients) {
                if (recipient.isSelected()) {
                    subResult.add(recipient);
                }
            }
            return subResult;
        }

        @Override
        public void send(final Transaction transaction, final OnSendAssetCallback callback) {
            LoggerImpl.setString("transaction_operation", "send_to_recipient");
            transaction.trackRequest(new SendFundsRequestEvent().originChat().recipientSize(size()));

            // Uses sendToRecipients; the error mapping below matches SingleUserDestination's.
            transaction.strategy.sendToRecipients(transaction, new IWalletStrategy.SendToRecipientCallback() {
                @Override
                public void sendToRecipientSuccess() {
                    transaction.transactionSuccess(callback, new SendFundsSuccessEvent().originChat().recipientSize(size()));
                }

                @Override
                public void sendToRecipientFailure(String error) {
                    LoggerImpl.error(WalletInteractor.TAG + "." + TAG, "sendToRecipientFailure " + error);
                    transaction.state = STATE_FAILED_UNKNOWN;

                    switch (error) {
                        case "OWNER_NOT_FOUND":
                        case "DESTINATION_TELEGRAM_ID_NOT_FOUND":
                            transaction.state = STATE_FAILED_RECIPIENT_NOT_GEM_USER;
                            break;
                        case "TX_AMOUNT_LOW":
                            transaction.state = STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL;
                            break;
                        case "NOT_ENOUGH_FUNDS":
                        case "ILLEGAL_MAX_MONEY":
                            transaction.state = STATE_FAILED_INSUFFICIENT_FUNDS;
                            break;
                        case "UNDEFINED_ASSET_QUANTITY":
                        case "INVALID_LEDGER_INDEX":
                        case "AUTHENTICATION_FAILED":
                            transaction.state = STATE_FAILED_INVALID_PARAMS;
                            transaction.additionalErrorString = error;
                            break;
                        default:
                            transaction.additionalErrorString = error;
                    }

                    // The selected count is read again when the failure is tracked.
                    transaction.trackError(new SendFundsErrorEvent().originChat().error(transaction.state).recipientSize(size()));

                    if (callback != null) {
                        callback.onSendAssetFailure(transaction);
                    }
                }
            });
        }

        /**
         * Groups use the image group PIN dialog instead of the default one.
         */
        @Override
        protected PinCodeDialog createConfirmByPinDialog(Transaction transaction, Context context) {
            return mDialogCenter.createImageGroupConfirmByPinDialog(context, transaction);
        }

        @Override
        protected String createConfirmMessage(Value value) {
            BigDecimal amountForUser;
            BigDecimal amount = value.getOriginalAmount();

            // With nobody selected the share is zero, which avoids an ArithmeticException from
            // dividing by zero.
            if (size() == 0) {
                amountForUser = BigDecimal.ZERO;
            } else {
                // The division uses DECIMAL64 precision, so 10 split 3 ways keeps its fraction
                // whatever the scale of the amount.
                amountForUser = amount.divide(BigDecimal.valueOf(size()), MathContext.DECIMAL64);
            }

            // Pay-each: 10 to 4 users shows 10 each and 40 total. For the divide-sum case below,
            // 10 over 4 users shows 2.5 each and 10 total.
            if (mType == TYPE_PAY_EACH) {
                return String.format("%s GetGems users\n%s each\n%s total",
                        size(),
                        value.getValueString(),
                        value.getValueString(value.getOriginalAmount().multiply(BigDecimal.valueOf(size()))));
            }

            if (mType == TYPE_DIVIDE_SUM) {
                return String.format("%s GetGems users\n%s each\n%s total",
                        size(),
                        value.getValueString(amountForUser),
                        value.getValueString(value.getOriginalAmount()));
            }

            // Any other type value gives null.
            return null;
        }

        /**
         * Per-user text. Pay-each shows the full value, and divide-sum shows the share, so 9 over
         * 3 users shows 3. Any other type gives null.
         */
        public String getAmountString(Value value) {
            if (mType == TYPE_PAY_EACH) {
                return value.getValueString();
            } else if (mType == TYPE_DIVIDE_SUM) {
                BigDecimal amountForUser;
                BigDecimal amount = value.getOriginalAmount();

                if (size() == 0) {
                    amountForUser = BigDecimal.ZERO;
                } else {
                    // Same precision as in createConfirmMessage, so 1.0 over 3 users keeps its
                    // fraction whatever the amount's scale.
                    amountForUser = amount.divide(BigDecimal.valueOf(size()), MathContext.DECIMAL64);
                }

                return value.getValueString(amountForUser);
            }

            return null;
        }

        public int getType() {
            return mType;
        }

        /**
         * Counts selected users only, so calcFee for a group of 5 members with 2 selected passes
         * 2.
         */
        public int getCount() {
            return getSelectedParticipants().size();
        }

        /**
         * Looks at all kept participants, not at the selection, so a group with members but none
         * selected is not empty. process therefore blocks only groups in which the constructor
         * kept nobody.
         */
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
     * Buying a shop item; the amount comes from the item rather than from the Builder.
     */
    static public class PurchaseDestination extends Destination {
        PurchaseItem mPurchaseItem;

        public PurchaseDestination(PurchaseItem item) {
            mPurchaseItem = item;
        }

        public String getConfirmationTitle() {
            return mPurchaseItem.getConfirmationTitle();
        }

        @SuppressWarnings("WeakerAccess")
        public PurchaseItem getItem() {
            return mPurchaseItem;
        }

        /**
         * Divides the item's value by Coin.COIN's value. Builder.build uses this result as the
         * amount for purchases.
         */
        public BigDecimal getAmount() {
            return BigDecimal.valueOf(mPurchaseItem.getValue() / Coin.COIN.getValue());
        }

        @Override
        public void send(final Transaction transaction, final OnSendAssetCallback callback) {
            LoggerImpl.setString("transaction_operation", "purchase");

            final PurchaseItem purchaseItem = getItem();
            transaction.trackRequest(new PurchaseRequestEvent().item(purchaseItem));
            transaction.strategy.purchase(transaction, new IWalletStrategy.PurchaseCallback() {
                @Override
                public void onPurchaseSuccess() {
                    transaction.transactionSuccess(callback, new PurchaseSuccessEvent().item(purchaseItem));
                }

                @Override
                public void onPurchaseFailure(String error) {
                    LoggerImpl.error(WalletInteractor.TAG + "." + TAG, "purchase " + error);
                    transaction.state = STATE_FAILED_UNKNOWN;

                    // Purchase codes differ from send codes: PRODUCT_NO_CODES means out of stock,
                    // and there is no recipient case.
                    switch (error) {
                        case "NOT_ENOUGH_FUNDS":
                            transaction.state = STATE_FAILED_INSUFFICIENT_FUNDS;
                            break;
                        case "PRODUCT_NO_CODES":
                            transaction.state = STATE_FAILED_PURCHASE_QUANTITY_EMPTY;
                            break;
                        case "PRODUCT_NOT_FOUND":
                        case "UNDEFINED_ASSET_QUANTITY":
                        case "INVALID_LEDGER_INDEX":
                        case "AUTHENTICATION_FAILED":
                            transaction.state = STATE_FAILED_INVALID_PARAMS;
                            transaction.additionalErrorString = error;
                            break;
                        default:
                            transaction.additionalErrorString = error;
                    }

                    // Tracked with the mapped state.
                    transaction.trackError(new PurchaseErrorEvent().item(purchaseItem).error(transaction.state));

                    if (callback != null) {
                        callback.onSendAssetFailure(transaction);
                    }
                }
            });
        }

        @Override
        public String createConfirmMessage(Value value) {
            return LocaleController.formatString("AreYouSurePurchase", org.telegram.messenger.R.string.AreYouSurePurchase,
                    getConfirmationTitle(),
                    value.getValueString());
        }

        @Override
        public String toString() {
            return "PurchaseDestination{" +
                    "mPurchaseItem=" + mPurchaseItem.getName() +
                    '}';
        }
    }

    /**
     * Sends to an address string rather than to a user.
     */
    static public class AddressDestination extends Destination {
        String mAddress;

        public AddressDestination(final String address) {
            mAddress = address;
        }

        public String getAddress() {
            return mAddress;
        }

        @Override
        public void send(final Transaction transaction, final OnSendAssetCallback callback) {
            final String address = getAddress();
            LoggerImpl.setString("transaction_operation", "send_to_address");
            transaction.trackRequest(new SendFundsRequestEvent().originWallet().recipient(address));

            transaction.strategy.sendToAddress(transaction, new IWalletStrategy.SendToAddressCallback() {
                @Override
                public void sendToAddressSuccess() {
                    transaction.transactionSuccess(callback, new SendFundsSuccessEvent().originWallet().recipient(address));
                }

                @Override
                public void sendToAddressFailure(String error) {
                    transaction.state = STATE_FAILED_UNKNOWN;
                    LoggerImpl.error(WalletInteractor.TAG + "." + TAG, error);
                    // Tracked before the switch, so analytics record the strategy's raw code
                    // rather than the mapped state.
                    transaction.trackError(new SendFundsErrorEvent().originWallet().recipient(address).error(error));

                    switch (error) {
                        case "NOT_ENOUGH_FUNDS":
                        case "ILLEGAL_MAX_MONEY":
                            transaction.state = STATE_FAILED_INSUFFICIENT_FUNDS;
                            break;
                        case "TX_AMOUNT_LOW":
                        // Both too-small codes map to the same state.
                        case "WITHDRAW_AMOUNT_TOO_SMALL":
                            transaction.state = STATE_FAILED_WITHDRAW_AMOUNT_TOO_SMALL;
                            break;
                        case "ERROR_WITHDRAWING_FUNDS":
                        case "UNDEFINED_ASSET_QUANTITY":
                        case "AUTHENTICATION_FAILED":
                        case "INVALID_LEDGER_INDEX":
                            // Here these codes become withdrawal-failed, whereas the user
                            // destinations map most of them to invalid params.
                            transaction.state = STATE_FAILED_WITHDRAWAL_FAILED;
                            transaction.additionalErrorString = error;
                            break;
                        default:
                            transaction.additionalErrorString = error;
                    }

                    if (callback != null) {
                        callback.onSendAssetFailure(transaction);
                    }
                }
            });
        }

        @Override
        protected String createConfirmMessage(Value value) {
            return LocaleController.formatString("AreYouSureSendCurrency", org.telegram.messenger.R.string.AreYouSureSendCurrency,
                    value.getValueString(), getAddress());
        }

        public String toString() {
            return "AddressDestination{" +
                    "mAddress='" + mAddress + '\'' +
                    '}';
        }
    }

    /**
     * Every method has an empty body, so callers override only the events they need.
     */
    static public abstract class TransactionCallback {
        public void onTransactionSuccess(Transaction transaction){}

        public void onTransactionFailure(Transaction transaction, String errorMessage){}

        public void onTransactionStarted(Transaction transaction){}

        public void onTransactionMessage(Transaction transaction, String message){}
    }

    /**
     * Call order matters: setTransactionCurrency before setWalletCurrency, which reads it, and
     * setWalletCurrency before build, which needs the wallet.
     */
    static public class Builder {
        Currency walletCurrency;
        Currency transactionCurrency;
        TransactionCallback callback;
        /**
         * This value reaches the wallet when setAmount is never called; purchases overwrite it.
         */
        BigDecimal amount = BigDecimal.valueOf(-1);
        private Wallet wallet;
        private Destination destination;
        private UserObject mAppUser;

        public Builder setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Builder setTransactionCurrency(Currency transactionCurrency) {
            this.transactionCurrency = transactionCurrency;
            return this;
        }

        public Builder setWalletCurrency(Currency walletCurrency) {
            // The gem check runs first, so GEM in either currency picks the gem wallet even if the
            // other names BTC. BTC or BITS in either picks the BTC wallet, and any other pairing
            // throws.
            wallet = null;

            if (transactionCurrency.equals(Currency.GEM) || walletCurrency.equals(Currency.GEM)) {
                wallet = Wallet.gem();
            } else if (transactionCurrency.equals(Currency.BTC) || walletCurrency.equals(Currency.BTC)
                    || transactionCurrency.equals(Currency.BITS) || walletCurrency.equals(Currency.BITS)) {
                wallet = Wallet.btc();
            } else {
                throw new RuntimeException("Wallet not found !");
            }

            this.walletCurrency = walletCurrency;

            return this;
        }

        public Builder setDestination(Destination destination) {
            this.destination = destination;
            return this;
        }

        public Builder setCallback(TransactionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAppUser(UserObject appUser) {
            mAppUser = appUser;
            return this;
        }

        /**
         * Asks the wallet to create the transaction. Address sends pass walletCurrency and the
         * other kinds pass the transaction currency. A null destination, or one of none of the
         * four kinds, returns null.
         */
        public Transaction build() {
            Transaction transaction = null;

            if (destination instanceof SingleUserDestination) {
                transaction = wallet.createTransaction(amount, transactionCurrency);
            }

            if (destination instanceof GroupUserDestination) {
                transaction = wallet.createTransaction(amount, transactionCurrency);
            }

            if (destination instanceof AddressDestination) {
                transaction = wallet.createTransaction(amount, walletCurrency);
            }

            if (destination instanceof PurchaseDestination) {
                // Purchases ignore setAmount and use the item's amount, which also overwrites the
                // builder's amount field.
                amount = ((PurchaseDestination) destination).getAmount();
                transaction = wallet.createTransaction(amount, transactionCurrency);
            }

            // build sets only these three. The strategy, passphrase decoder, message builder and
            // valued item are not set here.
            if (transaction != null) {
                transaction.setDestination(destination);
                transaction.setCallback(callback);
                transaction.setAppUser(mAppUser);
            }

            return transaction;
        }
    }

    /**
     * Full name of the single recipient, used in confirm text.
     */
    protected static String getRecipientName(SingleUserDestination destination) {
        UserObject recipient = destination.getUser();
        return recipient.getFullname();
    }
}
