/*
 * Runs three account flows against a wallet server: sign-up, login with a recovery phrase, and
 * account reset. A messaging bot serves as a second channel that verifies the client's key. Each
 * flow fetches bot details, asks for a PIN, and generates or restores wallets. It stores the key
 * material on the instance, sends an encoded message to the bot and starts a 20-second timer. The
 * bot's encrypted reply comes back through the listener set in the constructor, is decrypted, and
 * is dispatched on the stored flow type: sign-up and login then call the server API and persist
 * the result into user config, while reset finishes at the bot reply. The asynchronous steps share
 * the fields mGemsSignUpData, mPassphrase, mSeed, mRegistrationCallback, mContext and
 * mRespondingToChallenge. mGemsSignUpData starts null, so an init overload must set it before any
 * flow or state save reads it.
 */
package org.mimerel.interactors;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mimerel.api.KeepAliveHelper;
import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.api.security.messageCrypto.IMessageCrypto;
import org.mimerel.entities.TimeoutCounter;
import org.mimerel.entities.wallets.BtcWallet;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.WalletHelper;
import org.mimerel.getgems.R;
import org.mimerel.getgems.analytics.mixpanel.events.RegisterEnteredPinEvent;
import org.mimerel.getgems.analytics.mixpanel.events.RegisterLoggedInEvent;
import org.mimerel.getgems.analytics.mixpanel.events.RegisterSignedUpEvent;
import org.mimerel.getgems.analytics.mixpanel.events.RegisterViewPinDialogEvent;
import org.mimerel.getgems.util.Logger;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.dialogs.DialogCenter;
import org.mimerel.ui.dialogs.DialogHelper;
import org.mimerel.ui.dialogs.PinCodeDialog;
import org.mimerel.util.AnalyticsUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.android.SendMessagesHelper;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;

/**
 * Wallet, dialog, bot, server and timer callbacks all write back into this instance's fields, so
 * one instance carries one flow from its start to the bot reply and API call.
 */
public class RegistrationInteractor {
    private static final String TAG = RegistrationInteractor.class.getSimpleName();

    /**
     * These singletons are captured once at class initialisation, so every instance shares the
     * same request factory, dialog helper and wallet helper.
     */
    private static final GemRequestFactory sGemRequestFactory = GetGems.requestFactory();
    private static final DialogHelper sDialogHelper = DialogHelper.getInstance();
    private static final WalletHelper mWalletHelper = GetGems.wallet();

    /**
     * saveStateParams nests the Data bundle under this key, and restoreFromBundle reads it back
     * from the same key.
     */
    private static final String GEMS_REGISTRATION_BUNDLE_KEY = "gems-registration";
    /**
     * Each flow compares getConnectionState() with 0 just before messaging the bot; any other
     * value ends the flow with the "Couldn't connect to Verify user" failure.
     */
    private static final ConnectionsManager mConnectionsManager = ConnectionsManager.getInstance();

    /**
     * loginUser rejects a passphrase whose space-split word count differs from this; "a b c" gives
     * 3 and is refused before any bot or wallet work.
     */
    private static final int COUNTERPARTY_MNEMONIC_LENGTH = 12;

    /**
     * Per-flow record of identifiers, keys and hashes. toBundle and parseFromBundle round-trip
     * only a subset: pin, pinToken, gemsUserId, serverPublicKey, telegramUsername and oldPinHash
     * are not saved, so they come back null after a restore.
     */
    public class Data implements Serializable {
        /**
         * Holds REGISTRATION_TYPE, LOGIN_TYPE or RESET_TYPE, set by the flow before its dialog.
         * botRegistration and respondToBotChallenge both switch on it, and its default 0 equals
         * REGISTRATION_TYPE.
         */
        public int type;

        public boolean isNewTelegramUser;
        String gemsUserName;
        String deviceAuth;
        String phoneNumber;
        String telegramUserId;
        String walletId;
        String walletAddress;
        String pinHash;
        String gemsUserId;
        String clientPublicKey;
        String pinToken;
        String serverPublicKey;
        /**
         * Plain PIN, set only in the register and login wallet-open callbacks.
         * finalizeRegistration and finalizeLogin pass it to the wallet helper's encrypt, and
         * toString masks it.
         */
        String pin;
        String telegramUsername;
        /**
         * Set only by resetAccount as the MD5 of the entered PIN, and sent with the reset message.
         * The reset error list includes USER_PINHASH_MISMATCH.
         */
        public String oldPinHash;

        /**
         * Refuses to build the login request unless deviceAuth, phoneNumber, telegramUserId,
         * walletId and pinHash are all non-null. On failure it logs the record and throws a
         * RuntimeException. gemsUserId is passed as it stands.
         */
        public GemRequest.LoginUser createGemsLoginUserRequest(String clientPrivateKey, byte[] seed) {
            if (deviceAuth == null || phoneNumber == null || telegramUserId == null || walletId == null || pinHash == null) {
                Logger.error(TAG, toString());
                throw new RuntimeException("Invalid SignUp Data - Restore User " + toString());
            }
            return sGemRequestFactory.createLoginUserRequest(clientPrivateKey, seed, gemsUserId, deviceAuth, phoneNumber, walletId, pinHash);
        }

        /**
         * Same check as the login builder, with gemsUserName also required. walletAddress and
         * gemsUserId are forwarded without a null check.
         */
        public GemRequest.RegisterUser createGemRegisterUserRequest(String clientPrivateKey, byte[] seed) {
            if (gemsUserName == null || deviceAuth == null || phoneNumber == null || telegramUserId == null || walletId == null || pinHash == null) {
                Logger.error(TAG, toString());
                throw new RuntimeException("Invalid SignUp Data - Create User " + toString());
            }
            return sGemRequestFactory.createRegisterUserRequest(clientPrivateKey, seed, gemsUserId, gemsUserName, deviceAuth, phoneNumber, walletId, walletAddress, pinHash);
        }

        @Override
        public String toString() {
            // Prints every listed field except pin, which appears as *** when set and as null
            // otherwise. Both request builders use this text in their error log and exception
            // message.
            return "Data{" +
                    "type=" + type +
                    ", gemsUserName='" + gemsUserName + '\'' +
                    ", deviceAuth='" + deviceAuth + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", telegramUserId='" + telegramUserId + '\'' +
                    ", walletId='" + walletId + '\'' +
                    ", walletAddress='" + walletAddress + '\'' +
                    ", pinHash='" + pinHash + '\'' +
                    ", gemsUserId='" + gemsUserId + '\'' +
                    ", clientPublicKey='" + clientPublicKey + '\'' +
                    ", pinToken='" + pinToken + '\'' +
                    ", serverPublicKey='" + serverPublicKey + '\'' +
                    ", pin='" + (pin != null ? "***" : null) + '\'' +
                    '}';
        }

        /**
         * The keys here must match parseFromBundle exactly; renaming one side makes the restored
         * field come back null.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("gemsUserName", gemsUserName);
            bundle.putString("deviceAuth", deviceAuth);
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("telegramUserId", telegramUserId);
            bundle.putString("walletId", walletId);
            bundle.putString("walletAddress", walletAddress);
            bundle.putString("pinHash", pinHash);
            bundle.putString("clientPublicKey", clientPublicKey);
            bundle.putInt("type", type);
            bundle.putBoolean("isNewTelegramUser", isNewTelegramUser);
            Logger.debug(TAG, "to " + bundle.toString());
            return bundle;
        }

        /**
         * Runs after the register API succeeds. It takes pinToken from the response, persists the
         * record into user config, and then encrypts the wallet with pinToken and the plain pin.
         */
        public void finalizeRegistration(GemRequest.RegisterUser data) {
            pinToken = data.getPinToken();
            setGemUserRegistrationInfo(this);
            mWalletHelper.encrypt(pinToken, pin);

            KeepAliveHelper.getInstance().registered();
            // The flag passed here is the isNewTelegramUser value given to init.
            AnalyticsUtil.track(new RegisterSignedUpEvent().alreadyHadAccount(isNewTelegramUser));
        }

        /**
         * The login flow never asks for a username, so it is taken from the server response before
         * setGemUserRegistrationInfo stores it.
         */
        public void finalizeLogin(GemRequest.LoginUser data) {
            Data self = this;
            gemsUserName = data.getGemsUserName();
            pinToken = data.getPinToken();
            setGemUserRegistrationInfo(self);
            mWalletHelper.encrypt(pinToken, pin);

            KeepAliveHelper.getInstance().registered();
            AnalyticsUtil.track(new RegisterLoggedInEvent());
        }
    }

    /**
     * stage is a short label for the step that failed, such as "on opening wallet", and inProgress
     * receives localized status text. Most failures arrive through notifyError on the UI thread.
     * The username and passphrase checks and the reset bot-details failure call onFailure directly
     * instead.
     */
    public interface RegistrationCallback {
        void onSuccess(Data data);

        void onFailure(String stage, String message);

        void inProgress(String message);
    }

    public interface RegistrationFinalizeCallback {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * Flow codes stored in Data.type and in the saved bundle; the bot message and the reply
     * handling depend on them.
     */
    private static final int REGISTRATION_TYPE = 0;
    private static final int LOGIN_TYPE = 1;
    private static final int RESET_TYPE = 2;
    /**
     * A new counter is built for each bot message. respondToBotChallenge cancels it when a
     * challenge arrives, and its expiry reports a generic error.
     */
    private TimeoutCounter mTimeoutCounter;
    private Context mContext;
    /**
     * Each flow resets this to false just before its dialog. The first challenge sets it to true,
     * and later challenges are ignored until the next flow starts.
     */
    private boolean mRespondingToChallenge;
    /**
     * Assigned only just before botRegistration, because the bot reply, the timeout and the API
     * calls reach the caller's callback only through this field.
     */
    private RegistrationCallback mRegistrationCallback;
    /**
     * 20 seconds, which TimeUnit converts to 20000 ms.
     */
    private static final long TIMEOUT_DURATION = TimeUnit.SECONDS.toMillis(20);
    /**
     * Used as clientPrivateKey for the request builders and for the challenge crypto. It holds the
     * generated passphrase (sign-up, reset) or the lowercased user phrase (login); while it is
     * null, botRegistration sends nothing.
     */
    private String mPassphrase;
    /**
     * Assigned by the sign-up and reset flows; the login flow does not assign it, so login uses
     * whatever value is already here.
     */
    private byte[] mSeed;
    private DialogCenter mDialogCenter = new DialogCenter();

    /**
     * Logs the wallet out, then starts a fresh record from the caller's identifiers plus the
     * device auth read from user config. Returns this so calls can be chained.
     */
    public RegistrationInteractor init(String phoneNumber, String telegramUserId, String inputTelegramUsername, boolean isNewTelegramUser) {
        GetGems.wallet().logOut();
        mGemsSignUpData = new Data();
        mGemsSignUpData.phoneNumber = phoneNumber;
        mGemsSignUpData.telegramUserId = telegramUserId;
        mGemsSignUpData.telegramUsername = inputTelegramUsername;
        mGemsSignUpData.deviceAuth = GemsUserConfig.getGemsDeviceAuth();
        mGemsSignUpData.isNewTelegramUser = isNewTelegramUser;
        return this;
    }

    /**
     * When the bundle lacks the registration key, mGemsSignUpData keeps its current value, which
     * is null on a new instance.
     */
    public RegistrationInteractor init(Bundle bundle) {
        restoreFromBundle(bundle);
        return this;
    }

    private Data mGemsSignUpData;

    /**
     * Registers this instance as the bot-reply listener on the shared service messages helper;
     * destroy clears it by setting null. The context argument is not stored here; flows set
     * mContext themselves.
     */
    public RegistrationInteractor(Context context) {
        GetGems.getServiceMessagesHelper().setOnBotReplyListener(new GemsServiceMessagesInteractor.OnBotReplyListener() {
            @Override
            public void onBotReply(String challenge) {
                RegistrationInteractor.this.onBotChallenge(challenge);
            }
        });
    }

    /**
     * Failure statuses forwarded verbatim as the onFailure message. A status outside these lists
     * that is also not the success value yields the localized GemsRegistrationError text instead.
     */
    final List<String> BOT_REGISTER_ERROR_LIST = Arrays.asList("INVALID_USERNAME", "USER_ALREADY_VERIFIED", "INVALID_TELEGRAM_ID");
    final List<String> BOT_LOGIN_ERROR_LIST = Arrays.asList("INVALID_TELEGRAM_ID", "USER_NOT_EXISTS", "USER_NOT_VERIFIED", "USER_PUBKEY_MISMATCH");
    final List<String> BOT_RESET_ERROR_LIST = Arrays.asList("INVALID_TELEGRAM_ID", "USER_NOT_EXISTS", "USER_NOT_VERIFIED", "USER_PINHASH_MISMATCH");

    public void destroy() {
        GetGems.getServiceMessagesHelper().setOnBotReplyListener(null);
    }

    /**
     * Stores the record's bundle subset under GEMS_REGISTRATION_BUNDLE_KEY so that init(Bundle)
     * can rebuild it.
     */
    public void saveStateParams(Bundle bundle) {
        bundle.putBundle(GEMS_REGISTRATION_BUNDLE_KEY, mGemsSignUpData.toBundle());
    }

    final private TeleBotInteractor mTeleBotInteractor = new TeleBotInteractor();

    public interface IsVerifiedUserCallback {
        void inProgress();

        void onFailure(String message);

        void onSuccess(boolean flag);
    }

    /**
     * Check if user is already registered on Gems
     *
     * @param callback
     */
    public void isRegisteredUser(final IsVerifiedUserCallback callback) {
        // With a null callback no request is sent at all. Otherwise the server's answer is passed
        // through unchanged.
        if (callback != null) {
            callback.inProgress();
            sGemRequestFactory.createGetRegistrationStatus(mGemsSignUpData.telegramUserId)
                    .execute(new GemRequest.Callback<GemRequest.GetRegistrationStatus>() {
                        @Override
                        public void onSuccess(GemRequest.GetRegistrationStatus data) {
                            Logger.info(TAG, "isRegisteredUser success %s", data.isRegistered());
                            callback.onSuccess(data.isRegistered());
                        }

                        @Override
                        public void onFailure(GemRequest.GetRegistrationStatus data) {
                            Logger.error(TAG, "isRegisteredUser error %s", data.getError());
                            callback.onFailure(data.getError());
                        }
                    });
        }
    }

    /**
     * Reset flow: fetch the bot id, show the reset PIN dialog, generate a new passphrase and seed,
     * and open new wallets. It then records the new public key and the old PIN hash, clears the
     * referral token and messages the bot. The bot reply in respondToBotChallenge completes it
     * without a server API call.
     */
    public void resetAccount(final Context context, final RegistrationCallback callback) {
        mTeleBotInteractor.addBotDetailsToStorage(new TeleBotInteractor.TelebotCallback() {
            @Override
            public void onSuccess(final int botTelegramId) {
                mDialogCenter.createResetPassphrasePinDialog(context).setDelegate(new PinCodeDialog.PinDialogDelegate() {
                    @Override
                    public void onPin(final String pin, EditText editText) {
                        // mContext and the type are set only once a PIN is entered, so cancelling
                        // the dialog leaves the previous flow's values in place.
                        mContext = context;
                        mGemsSignUpData.type = RESET_TYPE;
                        mRespondingToChallenge = false;

                        mWalletHelper.generatePassphrases(new Wallet.GetPassphraseCallback() {
                            @Override
                            public void onGetPassphraseSuccess(final String passphrase, final byte[] seed) {
                                Logger.info(TAG, "Got a passphrase");
                                if (callback != null) {
                                    callback.inProgress(context.getString(R.string.GemsRegisterOpeningWallet));
                                }

                                Logger.debug(TAG, "resetAccount passphrase and seed generated");
                                mWalletHelper.openNewWallets(passphrase, seed, new Wallet.OpenWalletCallback() {
                                    @Override
                                    public void onOpenWalletSuccess(GemWallet gemWallet, BtcWallet btcWallet) {
                                        Logger.info(TAG, "Opened a wallet");

                                        mGemsSignUpData.clientPublicKey = gemWallet.getClientPublicKey();
                                        // The reset message is built from this hash, so it must be
                                        // set before botRegistration runs.
                                        mGemsSignUpData.oldPinHash = Utilities.MD5(pin);
                                        mPassphrase = passphrase;
                                        mSeed = seed;
                                        GetGems.referralCenter().clearToken();
                                        // Like the other flows, the bot is messaged only when the
                                        // connection state is 0.
                                        if (mConnectionsManager.getConnectionState() == 0) {
                                            mRegistrationCallback = callback;
                                            botRegistration(mGemsSignUpData.clientPublicKey, botTelegramId);
                                        } else {
                                            Logger.error(TAG, "Register user - openNewWallets");
                                            notifyError("before sending request to bot", "Couldn't connect to Verify user", callback);
                                        }
                                    }

                                    @Override
                                    public void onOpenWalletFailure(String errorMsg) {
                                        Logger.error(TAG, "Register user - openNewWallets");
                                        notifyError("on opening wallet", errorMsg, callback);
                                    }
                                });
                            }

                            @Override
                            public void onGetPassphraseFailure(String errorMsg) {
                                Logger.error(TAG, "Register user - onGetPassphrase");
                                notifyError("on getting passphrase", errorMsg, callback);
                            }
                        });
                    }
                }).show();
            }

            @Override
            public void onFailure(String errro) {
                // Unlike the other flows, this failure goes straight to the callback, skipping
                // notifyError's SPV stop and its UI-thread post.
                if (callback != null) {
                    callback.onFailure("get bot credentials", errro);
                }
            }
        });
    }

    /**
     * Register User
     *
     * @param context
     * @param callback
     */
    public void registerUser(final String username, final Context context, final RegistrationCallback callback) {
        // Null or empty names fail with ChooseGemsUsername, and names containing any space fail
        // with GemsInvalidUsername; "john doe" is refused, "john_doe" continues.
        if (username == null || username.isEmpty()) {
            if (callback != null) {
                callback.onFailure("username select", LocaleController.getString("ChooseGemsUsername", R.string.ChooseGemsUsername));
            }
        } else if (username.contains(" ")) {
            if (callback != null) {
                callback.onFailure("username select", LocaleController.getString("GemsInvalidUsername", R.string.GemsInvalidUsername));
            }
        } else {
            mTeleBotInteractor.addBotDetailsToStorage(new TeleBotInteractor.TelebotCallback() {
                @Override
                public void onSuccess(final int botTelegramId) {
                    mContext = context;
                    mGemsSignUpData.type = REGISTRATION_TYPE;
                    mRespondingToChallenge = false;
                    Logger.info(TAG, "registerUser " + mGemsSignUpData.toString());
                    AnalyticsUtil.track(new RegisterViewPinDialogEvent());
                    sDialogHelper.showSetNewPinDialog(context, new DialogHelper.PinDialogDelegate() {
                        @Override
                        public void onPin(final String pin) {
                            AnalyticsUtil.track(new RegisterEnteredPinEvent());
                            Logger.info(TAG, "Got a pin");
                            // The hash is computed at once, but it is written to the record only
                            // after the wallets open.
                            final String pinHash = Utilities.MD5(pin);
                            if (callback != null) {
                                callback.inProgress(context.getString(R.string.GemsRegisterGeneratingPassphrase));
                            }
                            mWalletHelper.generatePassphrases(new Wallet.GetPassphraseCallback() {
                                @Override
                                public void onGetPassphraseSuccess(final String passphrase, final byte[] seed) {
                                    Logger.info(TAG, "Got a passphrase");
                                    if (callback != null) {
                                        callback.inProgress(context.getString(R.string.GemsRegisterOpeningWallet));
                                    }
                                    // An empty generated passphrase stops the flow before any
                                    // wallet is opened, and it also logs an exception.
                                    if (passphrase == null || passphrase.isEmpty()) {
                                        notifyError("on getting passphrase", "Error Generating Passphrase. Please Contact support@wallet-app.example", callback);
                                        Logger.logException(TAG, new RuntimeException("registerUser - Passphrase is Empty on generatePassphrases"));
                                    } else {
                                        Logger.debug(TAG, "registerUser passphrase and seed generated");
                                        mWalletHelper.openNewWallets(passphrase, seed, new Wallet.OpenWalletCallback() {
                                            @Override
                                            public void onOpenWalletSuccess(GemWallet gemWallet, BtcWallet btcWallet) {
                                                Logger.info(TAG, "Opened a wallet");

                                                // All sign-up fields are written only after the
                                                // wallets open, so an earlier failure leaves the
                                                // record as init set it.
                                                mGemsSignUpData.pin = pin;
                                                mGemsSignUpData.gemsUserName = username;
                                                mGemsSignUpData.pinHash = pinHash;
                                                mGemsSignUpData.walletId = btcWallet.getId();
                                                mGemsSignUpData.walletAddress = btcWallet.getAddress();
                                                mGemsSignUpData.clientPublicKey = gemWallet.getClientPublicKey();
                                                mPassphrase = passphrase;
                                                mSeed = seed;
                                                if (mConnectionsManager.getConnectionState() == 0) {
                                                    mRegistrationCallback = callback;
                                                    botRegistration(mGemsSignUpData.clientPublicKey, botTelegramId);
                                                } else {
                                                    Logger.error(TAG, "Register user - openNewWallets");
                                                    notifyError("before sending request to bot", "Couldn't connect to Verify user", callback);
                                                }
                                            }

                                            @Override
                                            public void onOpenWalletFailure(String errorMsg) {
                                                Logger.error(TAG, "Register user - openNewWallets");
                                                notifyError("on opening wallet", errorMsg, callback);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onGetPassphraseFailure(String errorMsg) {
                                    Logger.error(TAG, "Register user - onGetPassphrase");
                                    notifyError("on getting passphrase", errorMsg, callback);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(String errro) {
                    notifyError("get bot credentials", errro, callback);
                }
            });
        }
    }

    /**
     * Login User
     *
     * @param context
     * @param callback
     */
    public void loginUser(final String passphrase, final Context context, final RegistrationCallback callback) {
        // The record is logged before validation, so mGemsSignUpData must already be set by init.
        Logger.info(TAG, "loginUser " + mGemsSignUpData.toString());
        if (passphrase == null || passphrase.isEmpty()) {
            if (callback != null) {
                callback.onFailure("passphrase input", LocaleController.getString("SecretPhraseRequired", R.string.SecretPhraseRequired));
            }
        } else {
            // The split is on single spaces. Twelve words with one space between each pass; a
            // double space adds an empty token, so "a  b ..." counts 13 and fails. Trailing spaces
            // are dropped by String.split and do not count.
            if (Arrays.asList(passphrase.split(" ")).size() != COUNTERPARTY_MNEMONIC_LENGTH) {
                if (callback != null) {
                    callback.onFailure("passphrase input", LocaleController.getString("SecretPhraseInvalid", R.string.SecretPhraseInvalid));
                }
            } else {
                mTeleBotInteractor.addBotDetailsToStorage(new TeleBotInteractor.TelebotCallback() {
                    @Override
                    public void onSuccess(final int botTelegramId) {
                        mContext = context;
                        mGemsSignUpData.type = LOGIN_TYPE;
                        mRespondingToChallenge = false;
                        AnalyticsUtil.track(new RegisterViewPinDialogEvent());
                        sDialogHelper.showSetNewPinDialog(context, new DialogHelper.PinDialogDelegate() {
                            @Override
                            public void onPin(final String pin) {
                                Logger.info(TAG, "Got a pin");
                                AnalyticsUtil.track(new RegisterEnteredPinEvent());
                                final String pinHash = Utilities.MD5(pin);
                                if (callback != null) {
                                    callback.inProgress(context.getString(R.string.GemsRegisterRestoringWallet));
                                }
                                // The phrase is lowercased before restoring, and the seed argument
                                // is null. mPassphrase below stores the same lowercased form, so
                                // the bot challenge and the login request use the key that opened
                                // the wallet.
                                mWalletHelper.openExistingWallets(passphrase.toLowerCase(), null, new Wallet.OpenWalletCallback() {
                                    @Override
                                    public void onOpenWalletSuccess(GemWallet gemWallet, BtcWallet btcWallet) {
                                        Logger.info(TAG, "oepned existing wallet");
                                        mGemsSignUpData.pin = pin;
                                        mGemsSignUpData.walletId = btcWallet.getId();
                                        mGemsSignUpData.pinHash = pinHash;
                                        mGemsSignUpData.clientPublicKey = gemWallet.getClientPublicKey();
                                        mPassphrase = passphrase.toLowerCase();
                                        if (mConnectionsManager.getConnectionState() == 0) {
                                            mRegistrationCallback = callback;
                                            botRegistration(mGemsSignUpData.clientPublicKey, botTelegramId);
                                        } else {
                                            Logger.error(TAG, "Login user - onOpenWalletSuccess");
                                            notifyError("before sending request to bot", "Couldn't connect to Verify user", callback);
                                        }
                                    }

                                    @Override
                                    public void onOpenWalletFailure(String errorMsg) {
                                        Logger.error(TAG, "Login user - onOpenWalletFailure");
                                        notifyError("on opening wallet", errorMsg, callback);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errro) {
                        notifyError("get bot credentials", errro, callback);
                    }
                });
            }
        }
    }

    /**
     * Called from the bot-reply handler after a registration success, so gemsUserId and
     * serverPublicKey are already set. The request builder throws if a required record field is
     * null.
     */
    private void registerApiCall(final RegistrationCallback callback, final Context context) {
        if (callback != null) {
            callback.inProgress(context.getString(R.string.GemsRegisterServer));
        }
        mGemsSignUpData.createGemRegisterUserRequest(mPassphrase, mSeed).execute(new GemRequest.Callback<GemRequest.RegisterUser>() {
            @Override
            public void onSuccess(final GemRequest.RegisterUser data) {
                // finalizeRegistration runs before the referral notice and the callback, so user
                // config is saved before the caller hears of success.
                mGemsSignUpData.finalizeRegistration(data);
                Logger.info(TAG, "Registered to Server %s ", mGemsSignUpData.gemsUserId);
                GetGems.referralCenter().notifyReferralTokenToServer(context, mGemsSignUpData.gemsUserId, mGemsSignUpData.deviceAuth);
                if (callback != null) {
                    callback.onSuccess(mGemsSignUpData);
                }

            }

            @Override
            public void onFailure(GemRequest.RegisterUser data) {
                Logger.error(TAG, "Register user - API Request");
                notifyError("on register API", data.getError(), callback);
            }
        });
    }

    /**
     * Login counterpart of registerApiCall. On success it finalizes the record, marks the
     * first-launch tutorial dialog as shown, and then reports success.
     */
    private void loginApiCall(final RegistrationCallback callback, final Context context) {
        if (callback != null) {
            callback.inProgress(context.getString(R.string.GemsRegisterLogin));
        }
        mGemsSignUpData.createGemsLoginUserRequest(mPassphrase, mSeed).execute(new GemRequest.Callback<GemRequest.LoginUser>() {
            @Override
            public void onSuccess(final GemRequest.LoginUser data) {
                mGemsSignUpData.finalizeLogin(data);
                Logger.info(TAG, "Logged in to Server %s ", mGemsSignUpData.gemsUserName);
                mDialogCenter.getFirstLaunchTutorialDialog().shown(context);
                if (callback != null) {
                    callback.onSuccess(mGemsSignUpData);
                }
            }

            @Override
            public void onFailure(GemRequest.LoginUser data) {
                Logger.error(TAG, "Login user - API Request");
                notifyError("on Login API", data.getError(), callback);
            }
        });
    }

    /**
     * The outer bundle is the one given to saveStateParams. Without the nested key, nothing is
     * restored.
     */
    private void restoreFromBundle(Bundle bundle) {
        Bundle bundleParams = bundle.getBundle(GEMS_REGISTRATION_BUNDLE_KEY);
        Logger.info(TAG, "restoring from bundle, is : " + (bundleParams != null));
        if (bundleParams != null) {
            mGemsSignUpData = parseFromBundle(bundleParams);
        }
    }

    /**
     * Copies only the non-null id, username and server key into user config, then marks the user
     * registered and saves config. If no messaging username was given, the wallet username is
     * saved in its place; the display name is always set from the wallet username, and a referral
     * URL is generated.
     */
    private void setGemUserRegistrationInfo(final Data gemsSignUpData) {
        if (gemsSignUpData.gemsUserId != null) {
            GemsUserConfig.setGemUserId(gemsSignUpData.gemsUserId);
            Logger.info(TAG, "Set Gem User Id");
        }
        if (gemsSignUpData.gemsUserName != null) {
            GemsUserConfig.setGemUsername(gemsSignUpData.gemsUserName);
            Logger.info(TAG, "Set Gem Username");
        }
        if (gemsSignUpData.serverPublicKey != null) {
            GemsUserConfig.setGemServerPublicKey(gemsSignUpData.serverPublicKey);
            Logger.info(TAG, "Set Server Public Key");
        }
        GemsUserConfig.setRegistered(true);
        UserConfig.saveConfig(true);
        if (gemsSignUpData.telegramUsername == null || gemsSignUpData.telegramUsername.isEmpty()) {
            Logger.info(TAG, "Saving name");
            GemsTelegramUsernameInteractor.getInstance().saveUsername(gemsSignUpData.gemsUserName);
        }
        GemsTelegramUsernameInteractor.getInstance().saveName(gemsSignUpData.gemsUserName, true);
        GetGems.referralCenter().generateReferralUrl();
    }

    /**
     * Stops the SPV API on the calling thread first, then posts the failure to the UI thread.
     * Every asynchronous failure path in the flows funnels through here.
     */
    private void notifyError(final String stage, final String error, final RegistrationCallback callback) {
        GetGems.getSpvApi().stop();
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Logger.error(TAG, "error");
                if (callback != null) {
                    callback.onFailure(stage, error);
                }
            }
        });
    }

    /**
     * Hops to the UI thread, so the mRespondingToChallenge check and set in respondToBotChallenge
     * always run on one thread.
     */
    public void onBotChallenge(final String encryptedChallenge) {
        Logger.info(TAG, "BotChallangeEvent");
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                respondToBotChallenge(encryptedChallenge);
            }
        });
    }

    /**
     * Handles only the first challenge per flow. It cancels the timeout, splits the message into
     * cipher text and server key, decrypts with the stored passphrase and seed, and dispatches on
     * Data.type. "abc def" gives cipher "abc" and key "def"; "abc" alone or three tokens fail as
     * GemsRegistrationError.
     */
    final private void respondToBotChallenge(final String encryptedMessage) {
        if (mRespondingToChallenge) {
            return;
        }
        cancelTimeoutCounter();
        mRespondingToChallenge = true;
        // The key material is copied into locals before the asynchronous decrypt, so the crypto
        // object is built from this moment's values.
        final String clientPrivateKey = mPassphrase;
        final byte[] seed = mSeed;
        Logger.info(TAG, "respondToBotChallenge");
        // expected format: "<cipherText> <serverPublicKey>"
        final String[] params = encryptedMessage.split(" ");
        if (params.length != 2) {
            Logger.error(TAG, "respondToBotChallenge");
            notifyError("on bot response", LocaleController.getString("GemsRegistrationError", R.string.GemsRegistrationError), mRegistrationCallback);
            return;
        }

        final String cipherText = params[0];
        final String serverPublicKey = params[1];
        IMessageCrypto crypto = sGemRequestFactory.getCryptoStrategy().create(clientPrivateKey, seed, serverPublicKey);

        crypto.decrypt(cipherText, new IMessageCrypto.DecryptMessageCallback() {
            @Override
            public void onSuccess(String clearText) {
                Logger.debug(TAG, "clearText '%s'", clearText);
                // The server key is recorded before parsing, so it is kept even when the JSON
                // turns out malformed.
                mGemsSignUpData.serverPublicKey = serverPublicKey;

                try {
                    JSONObject cipherTextJson = new JSONObject(clearText);
                    Logger.json(TAG + ".respondToBotChallenge", cipherTextJson);
                    // optString with a null fallback means a missing uid or status becomes null. A
                    // null status matches neither the success value nor any error list, so it
                    // yields the generic error.
                    String uid = cipherTextJson.optString("uid", null);
                    String registerStatus = cipherTextJson.optString("status", null);
                    switch (mGemsSignUpData.type) {
                        case REGISTRATION_TYPE: {
                            // On success the user id and server key are persisted at once, before
                            // the register API call, and the analytics identity is aliased to the
                            // new id.
                            if (TELEGRAM_REGISTRATION_SUCCESS.equals(registerStatus)) {
                                mGemsSignUpData.gemsUserId = uid;
                                GemsUserConfig.setGemServerPublicKey(mGemsSignUpData.serverPublicKey);
                                GemsUserConfig.setGemUserId(mGemsSignUpData.gemsUserId);
                                AnalyticsUtil.alias(GemsUserConfig.getGemUserId());
                                UserConfig.saveConfig(false);
                                registerApiCall(mRegistrationCallback, mContext);
                            } else if (BOT_REGISTER_ERROR_LIST.contains(registerStatus)) {
                                Logger.error(TAG, "Respond to Bot: Register Failure %s", registerStatus);
                                notifyError("on bot response", registerStatus, mRegistrationCallback);
                            } else {
                                notifyError("on bot response", LocaleController.getString("GemsRegistrationError", R.string.GemsRegistrationError), mRegistrationCallback);
                            }
                            break;
                        }
                        case LOGIN_TYPE: {
                            // Login success persists the same two values and then calls
                            // loginApiCall; there is no analytics alias on this path.
                            if (TELEGRAM_LOGIN_SUCCESS.equals(registerStatus)) {
                                mGemsSignUpData.gemsUserId = uid;
                                GemsUserConfig.setGemServerPublicKey(mGemsSignUpData.serverPublicKey);
                                GemsUserConfig.setGemUserId(mGemsSignUpData.gemsUserId);
                                UserConfig.saveConfig(false);
                                loginApiCall(mRegistrationCallback, mContext);
                            } else if (BOT_LOGIN_ERROR_LIST.contains(registerStatus)) {
                                Logger.error(TAG, "Respond to Bot: Login Failure %s", registerStatus);
                                notifyError("on bot response", registerStatus, mRegistrationCallback);
                            } else {
                                notifyError("on bot response", LocaleController.getString("GemsRegistrationError", R.string.GemsRegistrationError), mRegistrationCallback);
                            }
                            break;
                        }
                        case RESET_TYPE: {
                            // Reset success makes no server call. It logs out the wallet and stops
                            // and logs out the SPV API, then calls the stored callback directly
                            // rather than through notifyError's thread hop.
                            if (TELEGRAM_RESET_SUCCESS.equals(registerStatus)) {
                                mGemsSignUpData.gemsUserId = uid;
                                GemsUserConfig.setGemServerPublicKey(mGemsSignUpData.serverPublicKey);
                                GemsUserConfig.setGemUserId(mGemsSignUpData.gemsUserId);
                                UserConfig.saveConfig(false);
                                GetGems.wallet().logOut();
                                GetGems.getSpvApi().stop();
                                GetGems.getSpvApi().logout();
                                mRegistrationCallback.onSuccess(mGemsSignUpData);
                            } else if (BOT_RESET_ERROR_LIST.contains(registerStatus)) {
                                Logger.error(TAG, "Respond to Bot: Reset Failure %s", registerStatus);
                                notifyError("on bot response", registerStatus, mRegistrationCallback);
                            } else {
                                notifyError("on bot response", LocaleController.getString("GemsRegistrationError", R.string.GemsRegistrationError), mRegistrationCallback);
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Decryption succeeded but the clear text is not a JSON object; the failure is
                    // reported as a client verification challenge error.
                    Logger.logException(TAG + ".respondToBotChallenge", e);
                    notifyError("on bot response", LocaleController.getString("GemsClientVerificationChallengeError", R.string.GemsClientVerificationChallengeError), mRegistrationCallback);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.error(TAG, errorMessage);
                // The message joins the localized text and the crypto error with " - ", giving
                // "<localized> - <error>".
                notifyError("on bot response",
                        String.format("%s - %s",
                                LocaleController.getString("GemsClientVerificationChallengeError", R.string.GemsClientVerificationChallengeError),
                                errorMessage),
                        mRegistrationCallback);
            }
        });
    }

    /**
     * Missing keys come back as null strings, type 0 (REGISTRATION_TYPE) and false.
     */
    private Data parseFromBundle(Bundle bundleParams) {
        Logger.debug(TAG, "parseFromBundle " + bundleParams.toString());
        Data data = new Data();
        data.gemsUserName = bundleParams.getString("gemsUserName");
        data.deviceAuth = bundleParams.getString("deviceAuth");
        data.phoneNumber = bundleParams.getString("phoneNumber");
        data.telegramUserId = bundleParams.getString("telegramUserId");
        data.walletId = bundleParams.getString("walletId");
        data.walletAddress = bundleParams.getString("walletAddress");
        data.pinHash = bundleParams.getString("pinHash");
        data.clientPublicKey = bundleParams.getString("clientPublicKey");
        data.type = bundleParams.getInt("type");
        data.isNewTelegramUser = bundleParams.getBoolean("isNewTelegramUser");

        return data;
    }

    /**
     * Compared with the decrypted "status" value for each flow type; anything else is a failure.
     */
    final static private String TELEGRAM_REGISTRATION_SUCCESS = "TELEGRAM_REGISTRATION_SUCCESS";
    final static private String TELEGRAM_LOGIN_SUCCESS = "TELEGRAM_LOGIN_SUCCESS";
    final static private String TELEGRAM_RESET_SUCCESS = "TELEGRAM_RESET_SUCCESS";

    /**
     * Does nothing, not even start the timer, while mPassphrase is null. It chooses the message by
     * Data.type (a null message for an unknown type), posts the send to the UI thread, and starts
     * the timeout on the calling thread.
     */
    private void botRegistration(final String clientPublicKey, final int botTelegramId) {
        Logger.info(TAG, "trying to notify bot");
        if (mPassphrase != null) {
            Logger.info(TAG, "notifying bot");
            final String encodedMessage;
            GemsServiceMessagesInteractor messagesHelper = GetGems.getServiceMessagesHelper();
            switch (mGemsSignUpData.type) {
                case REGISTRATION_TYPE: {
                    encodedMessage = messagesHelper.getRegisterEncodedMessage(clientPublicKey);
                    break;
                }
                case LOGIN_TYPE: {
                    encodedMessage = messagesHelper.getLoginEncodedMessage(clientPublicKey);
                    break;
                }
                case RESET_TYPE: {
                    // Only the reset message carries the old PIN hash in addition to the public
                    // key.
                    encodedMessage = messagesHelper.getResetEncodedMessage(clientPublicKey, mGemsSignUpData.oldPinHash);
                    break;
                }
                default:
                    encodedMessage = null;
            }
            Logger.info(TAG, "Sending request to BOT: '%s'", encodedMessage);
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "Sending Message to '%s'", TeleBotInteractor.getBotId());
                    // The message goes to the id fetched at the start of the flow; getBotId is
                    // used only for the log line.
                    SendMessagesHelper.getInstance().sendMessage(encodedMessage, botTelegramId, null, null, true);
                }
            });
            // A fresh counter is built on each send, so the timeout measures from this message.
            initTimeoutCounter();
            mTimeoutCounter.start();
        }
    }

    /**
     * Expiry reports a generic error through notifyError to the stored callback; cancellation only
     * logs.
     */
    private void initTimeoutCounter() {
        Logger.info(TAG, "Launching Timeout counter");
        mTimeoutCounter = new TimeoutCounter(TIMEOUT_DURATION).setCallback(new TimeoutCounter.TimeoutCounterCallback() {
            @Override
            public void onExpired() {
                Logger.info(TAG, "Timeout counter expired");
                notifyError("on bot timer expired", LocaleController.getString("GemsRegistrationError", R.string.GemsRegistrationError), mRegistrationCallback);
            }

            @Override
            public void onCanceled() {
                Logger.info(TAG, "Timeout counter was canceled");
            }
        });
    }

    private void cancelTimeoutCounter() {
        // The null check covers a challenge that arrives before any bot message has been sent by
        // this instance.
        if (mTimeoutCounter != null) {
            mTimeoutCounter.cancel();
        }
    }
}
