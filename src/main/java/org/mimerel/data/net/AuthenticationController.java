/*
 * Runs a sign-up and authentication exchange with a Telegram bot and reports the outcome to
 * registered callbacks. internalAuth fills the shared Data record from the Telegram helper and
 * secured preferences. botRegistration then starts a 30-second timeout and an Rx chain that looks
 * up the auth bot, sends it a space-separated request string and waits for one reply through the
 * bot interface. processBotReply decodes that reply, stores the token and user id, and notifies
 * success; failures from the chain, a bad reply or the expired timer all go through notifyError,
 * which turns codes into UI text. Either outcome clears the callback list and resets the
 * in-progress flags, so listeners must be added again for each attempt.
 */
package org.mimerel.data.net;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bitcoinj.core.Base58;
import org.mimerel.GetGemsLib;
import org.mimerel.IAuthController;
import org.mimerel.IBotInterface;
import org.mimerel.ITelegramBotFinder;
import org.mimerel.ITelegramHelper;
import org.mimerel.data.entities.TimeoutCounter;
import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.Utils;
import org.mimerel.util.adapters.UserObject;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.MainThreadSubscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class AuthenticationController implements IAuthController
{
    public static final String TAG = "AUTHENTICATION";
    private final ITelegramBotFinder mITelegramBotFinder;
    private final IBotInterface mBotInterface;
    private final ITelegramHelper mTelegramHelper;
    private final Context mContext;
    /**
     * A new counter is created on the UI thread for each attempt; when it expires, it aborts the
     * bot chain.
     */
    private TimeoutCounter mTimeoutCounter;
    /**
     * 30 seconds, i.e. 30000 ms, allowed from the start of the request to the bot's reply.
     */
    private static final long TIMEOUT_DURATION = TimeUnit.SECONDS.toMillis(30);
    /**
     * Sign-up record shared by every step; its firstAuthentication flag selects the error texts
     * and decides whether the bot dialog is deleted afterwards.
     */
    private Data mGemsSignUpData;
    /**
     * Keeps internalAuth from starting a second attempt while one is running; cleared on success
     * and in notifyError.
     */
    private boolean mAuthInProgress;
    /**
     * Set while a bot reply is being handled, so only that reply is processed; reset by
     * notifyInSuccess and notifyInError.
     */
    private boolean mRespondingToChallenge;
    /**
     * Handle to the running bot chain, kept so the timeout can unsubscribe it.
     */
    private Subscription mBotSubscription;

    //registering to the authentication callbacks
    private List<AuthenticationCallback> mCallbacks = Collections.synchronizedList(new ArrayList<>());

    /**
     * Key of the nested Bundle from which restoreFromBundle reads the sign-up fields.
     */
    private static final String GEMS_REGISTRATION_BUNDLE_KEY = "gems-registration";

    public AuthenticationController(Context context, IBotInterface botInterface, ITelegramBotFinder iTelegramBotFinder, ITelegramHelper telegramHelper) {
        mITelegramBotFinder = iTelegramBotFinder;
        mBotInterface = botInterface;
        mTelegramHelper = telegramHelper;
        mContext=context;
    }

    /**
     * savedInstanceState must be non-null, since restoreFromBundle reads from it directly; returns
     * this so calls can be chained.
     */
    public AuthenticationController init(Bundle savedInstanceState) {
        restoreFromBundle(savedInstanceState);                //restoring internal data if it was keep in the bundle
        return this;
    }

    /**
     * Drops the bot reply listener and every registered callback.
     */
    public void destroy() {
        mBotInterface.unregister();
        mCallbacks.clear();
    }

    @Override
    public synchronized void addAuthenticationCallback(AuthenticationCallback authenticationCallback) {
        mCallbacks.add(authenticationCallback);
    }

    @Override
    public synchronized void removeAuthenticationCallback(AuthenticationCallback authenticationCallback) {
        mCallbacks.remove(authenticationCallback);
    }

    @Override
    public void firstAuthenticate() {
        // A fresh record marks this as a first sign-up. That switches notifyError to its detailed
        // message table and keeps the bot dialog after the attempt.
        mGemsSignUpData = new Data();
        mGemsSignUpData.firstAuthentication = true;
        internalAuth(TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void authenticate() {
        // Unlike firstAuthenticate, this keeps the existing record, so a record restored from a
        // Bundle or left by an earlier attempt keeps its firstAuthentication flag; only its
        // identity fields are refreshed in internalAuth.
        internalAuth(0);
    }

    private void internalAuth(long startDelay) {
        // A call made while an attempt is running is ignored.
        if (!mAuthInProgress) {
            mAuthInProgress = true;
            if (mGemsSignUpData == null) {
                mGemsSignUpData = new Data();
            }
            // These fields are read again on every attempt, so the request carries current values.
            mGemsSignUpData.phoneNumber = mTelegramHelper.getPhoneNumber();
            mGemsSignUpData.telegramUsername = mTelegramHelper.getTelegramUsername();
            mGemsSignUpData.deviceAuth = SecuredPreference.getInstance().getDeviceAuth(mContext);
            mGemsSignUpData.appVersion=GetGemsLib.getInstance().getVersionCode();

            Logger.info(TAG, "#### Authenticating... ####");
            notifyInPorgress("Authenticating...");


            //start the registration process
            botRegistration(mTelegramHelper.isConnected());
        }
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState.getBundle(GEMS_REGISTRATION_BUNDLE_KEY);
        Logger.info(TAG, "restoring from bundle, is : " + String.valueOf(bundle != null));
        if (bundle != null) {
            // Only deviceAuth, phoneNumber, walletAddress and telegramUsername are restored;
            // firstAuthentication and any token are not.
            mGemsSignUpData = parseFromBundle(bundle);
        }
    }


    //updating the gem service with user registration information
    private void setGemUserRegistrationInfo(Data model) {
        // Empty values are skipped, so a token or id that is already stored is not overwritten.
        if (!TextUtils.isEmpty(model.jwt)) {
            SecuredPreference.getInstance().setJWT(model.jwt);
            Logger.info(TAG, "Set Gem JWT");
        }
        if (!TextUtils.isEmpty(model.gemsUserId)) {
            SecuredPreference.getInstance().setUserId(model.gemsUserId);
            Logger.info(TAG, "Set GUID '%s'", model.gemsUserId);
        }
        mTelegramHelper.setRegistered(true);
        mTelegramHelper.saveConfig();

        // Only new users get the analytics alias to their user id.
        if (model.isNewUser) {
            Analytics.alias(model.gemsUserId);
        }
    }

    private Data parseFromBundle(Bundle bundle) {
        Logger.debug(TAG, "parseFromBundle " + bundle.toString());
        Data data = new Data();

        data.deviceAuth = bundle.getString("deviceAuth");
        data.phoneNumber = bundle.getString("phoneNumber");
        data.walletAddress = bundle.getString("walletAddress");
        data.telegramUsername = bundle.getString("telegramUsername");
        return data;
    }

    /**
     * The whole exchange is one chain: find the bot, send the request, keep only successful sends,
     * then wait for a reply. An error in any step is logged by that step and then reaches onError
     * below.
     */
    private void botRegistration(boolean connected) {
        Logger.info(TAG, "registering to bot");

        //registering the timeout counter
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                initTimeoutCounter();
                mTimeoutCounter.start();
            }
        });

        // A single true value seeds the flatMap chain, so the bot lookup runs on subscription.
        Observable<Boolean> ob1 = Observable.just(true);

        mBotSubscription = ob1.flatMap(new Func1<Boolean, Observable<UserObject>>() {
            @Override
            public Observable<UserObject> call(Boolean aBoolean) {
                return mITelegramBotFinder.getAuthBotDetailsObservable().doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.logException(TAG, new RuntimeException("Failed on getAuthBotDetails"));
                    }
                });
            }
        }).flatMap(new Func1<UserObject, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(UserObject botDetails) {
                // The request body is the four fields joined by spaces; for example device auth
                // "d", phone "+1", os "o" and version 42 give "d +1 o 42", which the bot interface
                // then turns into the final string.
                String text = String.format("%s %s %s %s", mGemsSignUpData.deviceAuth, mGemsSignUpData.phoneNumber, mGemsSignUpData.os,mGemsSignUpData.appVersion);
                String finalText = mBotInterface.createAuthenticateString(text);
                Logger.info(TAG, "Trying to Send request to BOT: '%s'", finalText);
                notifyOnBotRequestSent();
                return mTelegramHelper.sendAuthMessageObservable(finalText, botDetails).doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Logger.info(TAG, "Sending Message to " + botDetails.getTelegramId());
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.logException(TAG, new RuntimeException("Failed on sendAuthMessage"));
                    }
                });
            }
        }).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                // A false send result is dropped here. No reply listener is then registered, and
                // the still-running timer ends the attempt 30 seconds later with
                // LOCAL_TIMER_EXPIRED.
                Logger.info(TAG, "Trying to Send request to BOT filter: '%s'", aBoolean);
                return aBoolean;
            }
        }).flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean aBoolean) {
                return botListenerObservable().doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.logException(TAG, new RuntimeException("Failed on botListener"));
                    }
                });
            }
        })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Unsubscribing releases the resources added to this subscriber, including
                        // the bot listener registration from botListenerObservable.
                        if (!isUnsubscribed()) {
                            unsubscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception's localized message becomes the error code, so it maps to
                        // a specific text in notifyError only if it equals one of the listed
                        // codes.
                        Logger.logException(TAG, e);
                        cancelTimeoutCounter();
                        notifyError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(final String message) {
                        processBotReply(message);
                    }
                });
    }

    /**
     * Synchronized and guarded by mRespondingToChallenge, so a second reply that arrives before
     * the first is finished is ignored.
     */
    private synchronized void processBotReply(String message) {
        if (!mRespondingToChallenge) {
            // The timer is stopped first, so it cannot also report LOCAL_TIMER_EXPIRED while the
            // reply is handled.
            cancelTimeoutCounter();
            mRespondingToChallenge = true;
            Logger.info(TAG, "processBotReply");
            notifyChallengeReceived();
            try {
                // The reply is Base58 text whose decoded bytes form a JSON object; the bytes
                // become a String in the platform default charset.
                String jsonString = new String(Base58.decode(message));
                JSONObject jo = new JSONObject(jsonString);

                Logger.info(TAG, "Bot reply parsed");

                // jwtToken, newUser and bug are optional and read as empty or false when absent,
                // while a missing gemsUserId throws and goes to the error path. For example
                // {"jwtToken":"t","gemsUserId":"7","newUser":true} stores t and 7 and aliases
                // analytics to 7.
                final String jwt = jo.optString("jwtToken");
                final boolean isNewUser = jo.optBoolean("newUser");
                final boolean isBug = jo.optBoolean("bug");
                final String userId = jo.getString("gemsUserId");


                if (!TextUtils.isEmpty(jwt) && !TextUtils.isEmpty(userId)) {
                    mGemsSignUpData.jwt = jwt;
                    mGemsSignUpData.gemsUserId = userId;
                    mGemsSignUpData.isNewUser = isNewUser;

                    // The bug flag only triggers a report; the sign-up still succeeds.
                    if (isBug) {
                        Logger.logException(TAG, new RuntimeException("EXPERIMENT[User-Auth] isNewUser = 'false' + isBug = 'true'"));
                    }

                    setGemUserRegistrationInfo(mGemsSignUpData);
                    notifyInSuccess(mGemsSignUpData);
                    mAuthInProgress = false;
                } else {
                    // An empty token or user id goes to the same error path as unparsable JSON.
                    throw new RuntimeException();
                }


            } catch (Exception e) {
                //not really a valid JSON involved, empty string or not a json, let's just stop here with an error and ignore the whole thing
                Logger.error(TAG, e.getLocalizedMessage());
                // Any exception in the try block ends here with this code, including one raised
                // while storing or notifying.
                notifyError("LOCAL_INVALID_RESPONSE_FROM_BOT");
            }
        }
    }


    /**
     * Emits the first reply the bot interface delivers and then completes; the forUs flag is not
     * consulted. The listener is unregistered on the main thread when the subscriber is
     * unsubscribed, whether by completion, error or the timeout.
     */
    private Observable<String> botListenerObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                mBotInterface.register(new IBotInterface.OnBotReplyListener() {
                    @Override
                    public void onBotReply(String reply, boolean forUs) {
                        Logger.info(TAG, "BotInterface onBotReply");
                        subscriber.onNext(reply);
                        subscriber.onCompleted();
                    }
                });

                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        Logger.debug(TAG, "BotInterface unregister");
                        mBotInterface.unregister();
                    }
                });
            }
        });
    }

    private void initTimeoutCounter() {
        Logger.info(TAG, "init Timeout counter");
        // On expiry the bot chain is unsubscribed first, which unregisters the reply listener, and
        // only then is LOCAL_TIMER_EXPIRED reported.
        mTimeoutCounter = new TimeoutCounter(TIMEOUT_DURATION).setCallback(new TimeoutCounter.TimeoutCounterCallback() {
            @Override
            public void onExpired() {
                Logger.info(TAG, "Timeout counter expired !!!");
                if (mBotSubscription != null) {
                    mBotSubscription.unsubscribe();
                }
                notifyError("LOCAL_TIMER_EXPIRED");
            }

            @Override
            public void onCanceled() {
                Logger.info(TAG, "Timeout counter was canceled");
            }
        });
    }

    private void cancelTimeoutCounter() {
        // Does nothing if no counter has been created yet.
        if (mTimeoutCounter != null) {
            mTimeoutCounter.cancel();
            Logger.info(TAG, "Timeout counter canceled !!!");
        }
    }

    /**
     * Turns an error code into UI text, reports it, notifies and clears the callbacks, and
     * re-enables internalAuth. On a first sign-up, for example, "INVALID_TELEGRAM_ID" becomes the
     * already-registered text, and any unlisted code, including LOCAL_TIMER_EXPIRED, becomes the
     * generic registration error. On later attempts only LOCAL_TIMER_EXPIRED is mapped, to the
     * general network error, and other codes pass through unchanged.
     */
    private void notifyError(String errorCode) {

        //in authentication case, the error code is transformed into a meaningful message for the UI
        String message = errorCode;

        if (mGemsSignUpData.firstAuthentication) {

            switch (errorCode) {

                case "INVALID_TELEGRAM_ID":
                case "USER_ALREADY_REGISTERED":
                    message = "The user has been already registered and verified";
                    break;

                case "INVALID_USERNAME":
                    message = "Sorry, the username is invalid. Please choose a different username";
                    break;

                case "USER_NOT_EXISTS":
                    message = "The user doesn't exists in the DB. (USER_NOT_EXISTS)";
                    break;

                case "INVALID_WALLET_ID":
                    message = "Wallet ID not found";
                    break;

                case "USER_ALREADY_VERIFIED":
                    message = mTelegramHelper.getString(R.string.GemsClientVerificationUserAlreadyRegistered);
                    break;

                case "USER_NOT_VERIFIED":
                    //user already created and not verified
                    message = mTelegramHelper.getString(R.string.GemsClientVerificationUseNotVeried);
                    break;

                case "USER_PUBKEY_MISMATCH":
                    message = mTelegramHelper.getString(R.string.GemsClientVerificationUserWrongPassphrase);
                    break;

                case "INVALID_PIN_HASH":
                    message = mTelegramHelper.getString(R.string.GemsInvalidPinHashMessage);
                    break;

                case "LOCAL_TELEGRAM_NOT_CONNECTED":
                    //the error code is kept as the message
                    break;

                case "LOCAL_INVALID_RESPONSE_FROM_BOT":
                    message = mTelegramHelper.getString(R.string.GemsRegistrationTooManyError);
                    break;

                default:
                    //any other error, including the local timer expiring
                    message = mTelegramHelper.getString(R.string.GemsRegistrationError);
            }
        } else {

            switch (errorCode) {

                case "LOCAL_TIMER_EXPIRED":
                    message = mTelegramHelper.getString(R.string.GeneralNetworkError);
                    break;

                default:
                    //the error code is kept as the message
            }
        }

        Logger.error(TAG, errorCode);
        Logger.error(TAG, message);

        //reporting errors for now
        Logger.logException(TAG, new RuntimeException(errorCode));

        notifyInError(message, errorCode);
        // This is reset only after notifying, so internalAuth ignores a new attempt started from
        // inside onFailure.
        mAuthInProgress = false;
    }

    /**
     * Each notify method is synchronized on this, matching add and remove, so those methods cannot
     * change the list during the loop.
     */
    private synchronized void notifyInPorgress(String details) {
        Logger.info(TAG, "notifyInPorgress " + mCallbacks.size() + " " + this);
        for (AuthenticationCallback authenticationCallback : mCallbacks) {
            authenticationCallback.inProgress(details);
        }
    }

    private synchronized void notifyOnBotRequestSent() {
        Logger.info(TAG, "notifyOnBotRequestSent " + mCallbacks.size() + " " + this);
        for (AuthenticationCallback authenticationCallback : mCallbacks) {
            authenticationCallback.onBotRequestSent();
        }
    }

    private synchronized void notifyChallengeReceived() {
        Logger.info(TAG, "notifyOnBotRequestSent " + mCallbacks.size() + " " + this);
        for (AuthenticationCallback authenticationCallback : mCallbacks) {
            authenticationCallback.onBotChallengeReceived();
        }
    }

    /**
     * Clears the challenge flag, tells every callback, then ends the attempt through
     * cleanAuthProcess.
     */
    private synchronized void notifyInSuccess(final Data model) {
        Logger.info(TAG, "notifyInSuccess " + mCallbacks.size() + " " + this);
        mRespondingToChallenge = false;
        for (AuthenticationCallback authenticationCallback : mCallbacks) {
            authenticationCallback.onSuccess(model);
        }
        cleanAuthProcess();
    }

    private synchronized void notifyInError( String errorMessage, String errorCode) {
        Logger.info(TAG, "notifyInError " + mCallbacks.size() + " " + this);
        mRespondingToChallenge = false;
        for (AuthenticationCallback authenticationCallback : mCallbacks) {
            authenticationCallback.onFailure( errorMessage, errorCode);
        }
        cleanAuthProcess();
    }

    /**
     * Both final notifications call this, so every callback is removed after each attempt and must
     * be registered again for the next one. The bot dialog and messages are deleted only after an
     * authentication that is not a first sign-up.
     */
    private void cleanAuthProcess() {
        Logger.info(TAG, "cleanAuthProcess " + mCallbacks.size() + " " + AuthenticationController.this);
        if (mCallbacks != null) {
            mCallbacks.clear();

        }
        if(!mGemsSignUpData.firstAuthentication){
            mITelegramBotFinder.deleteDialogAndMessages();
        }

    }

}
