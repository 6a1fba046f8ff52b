/*
 * Keeps the device auth, user id, JWT and pin-code hash in memory in one shared instance, and
 * loads them from or saves them to a preferences store. getSharedPref builds the store observable
 * once. It creates a SecurePreferences on subscription, falls back to the plain private
 * SharedPreferences file of the same name if that fails, and drops null stores. save writes
 * nothing until a load has succeeded, so defaults never overwrite stored values. The loading and
 * saving flags drop a call that overlaps one still running. getGemsDeviceAuth makes up a device
 * identifier when none is held.
 */
package org.mimerel.presentation.preferances;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.bitcoinj.core.Sha256Hash;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.SecurePreferences;
import org.mimerel.util.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class SecuredPreference extends IPreference {
    private static final String TAG = SecuredPreference.class.getSimpleName();
    private static final String SHARED_PREF_FILENAME = "gems_user_config";
    private static final String DEVICEAUTH = "gemsDA";
    private static final String USERID = "gemsUI";
    private static final String JWT = "gemsJWT";
    private static final String PINCODE = "gemsPCH";
    private static final String DEFAULT_DEVICE_AUTH = "";
    private static final String DEFUALT_USER_ID = "";
    private static final String DEFAULT_JWT = "";
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static SecuredPreference sInstance = new SecuredPreference();
    /**
     * Static and created at most once, inside createSecurePreferences, then handed to every
     * subscriber.
     */
    private static SecurePreferences sSecurePreferences;
    /**
     * Built on the first getSharedPref call and reused after that, so the Context of that first
     * call is the one captured.
     */
    private static Observable<SharedPreferences> mObservable;
    private String mDeviceAuth = DEFAULT_DEVICE_AUTH;
    private String mUserId = DEFUALT_USER_ID;
    private String mJWT = DEFAULT_JWT;
    /**
     * Set only by a successful load; until then save does nothing.
     */
    private boolean mLoaded;
    /**
     * Guards save: a call made while a save is pending is dropped, not queued.
     */
    private boolean mSavingPref;
    private boolean mLoadingPref;
    /**
     * The empty string means no pin has been set.
     */
    private String mPinCodeHash = "";

    private SecuredPreference() {
        super(SHARED_PREF_FILENAME);
    }

    public static SecuredPreference getInstance() {
        return sInstance;
    }

    public void save(final Context context) {
        // Both conditions must hold. For example, save before load completes, or a second save
        // before the first callback runs, returns without writing.
        if (mLoaded && !mSavingPref) {
            mSavingPref = true;
            getSharedPref(context).subscribe(new Action1<SharedPreferences>() {
                @Override
                public void call(SharedPreferences sharedPreferences) {
                    SharedPreferences.Editor secureEditor = sharedPreferences.edit();
                    secureEditor.putString(DEVICEAUTH, mDeviceAuth);
                    secureEditor.putString(USERID, mUserId);
                    secureEditor.putString(JWT, mJWT);
                    // Writes "" when no pin is set, so a later load restores the no-pin state.
                    secureEditor.putString(PINCODE, mPinCodeHash);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the success callback runs without waiting for the disk.
                    secureEditor.apply();
                    Logger.debug(TAG, "Done Saving Config");
                    // The flag is cleared on success here and on error below, so later saves
                    // can run again.
                    mSavingPref = false;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.logException(TAG, throwable);
                    mSavingPref = false;
                }
            });
        }
    }

    public void load(final Context context) {
        // A load requested while another is running is skipped.
        if (!mLoadingPref) {
            mLoadingPref = true;
            getSharedPref(context)
                    .compose(RxJavaUtil.<SharedPreferences> applySchedulers())
                    .subscribe(new Action1<SharedPreferences>() {
                        @Override
                        public void call(SharedPreferences securePreferences) {
                            mJWT = securePreferences.getString(JWT, DEFAULT_JWT);
                            // Device auth defaults to null, while the other fields default to "";
                            // getGemsDeviceAuth uses TextUtils.isEmpty, which treats both the
                            // same.
                            mDeviceAuth = securePreferences.getString(DEVICEAUTH, null);
                            mUserId = securePreferences.getString(USERID, DEFUALT_USER_ID);
                            mPinCodeHash = securePreferences.getString(PINCODE, "");
                            Logger.info(TAG, "Done Loading Config");
                            mLoadingPref = false;
                            // Only this path sets mLoaded; a failed load leaves save disabled.
                            mLoaded = true;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.logException(TAG, throwable);
                            mLoadingPref = false;
                        }
                    });
        }
    }

    /**
     * Resets only the in-memory fields; the stored values remain until a later save writes over
     * them. The context argument is not used.
     */
    public void clear(Context context) {
        mJWT = DEFAULT_JWT;
        mDeviceAuth = null;
        mUserId = DEFUALT_USER_ID;
        clearPinCodeHash();
    }

    public static Observable<SharedPreferences> getSharedPref(final Context context) {
        // Lazily built once; both createSecurePreferences and the fallback keep this first
        // context.
        if (mObservable == null) {
            mObservable = createSecurePreferences(context)
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends SharedPreferences>>() {
                        @Override
                        public Observable<SharedPreferences> call(Throwable throwable) {
                            // If creating SecurePreferences fails, the plain private
                            // SharedPreferences file is used instead; a null context turns that
                            // into an error.
                            return context == null ? Observable.error(new RuntimeException("Shared Pref Context is NULL")) :
                                    Observable.just(context.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE));
                        }
                    }).filter(new Func1<SharedPreferences, Boolean>() {
                        @Override
                        public Boolean call(SharedPreferences sharedPreferences) {
                            // Null stores are filtered out, so subscribers then get completion
                            // with no value.
                            return sharedPreferences != null;
                        }
                    });
        }

        return mObservable;
    }

    private static Observable<SharedPreferences> createSecurePreferences(final Context context) {
        return Observable.create(new Observable.OnSubscribe<SharedPreferences>() {
            @Override
            public void call(Subscriber<? super SharedPreferences> subscriber) {
                try {
                    // The check runs on subscription, not when the observable is built, and the
                    // static field shares one instance across calls.
                    if (sSecurePreferences == null) {
                        Logger.info(TAG, "creating secure preferences");
                        sSecurePreferences = new SecurePreferences(context, null, SHARED_PREF_FILENAME);
                        Logger.info(TAG, "done secure preferences");
                    }
                    subscriber.onNext(sSecurePreferences);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).cache().compose(RxJavaUtil.<SharedPreferences> applySchedulers());
    }

    // Falls back to the device id, then the hashed Android id, then random bytes.
    public String getGemsDeviceAuth(Context context) {
        String deviceAuth = null;
        if (!TextUtils.isEmpty(mDeviceAuth)) {
            deviceAuth = mDeviceAuth;
        } else {
            Logger.info(mDeviceAuth, "getGemsDeviceAuth initial deviceAuth '%s'", mDeviceAuth);
            try {
                // Any exception here, such as a missing phone-state permission, leaves deviceAuth
                // null and moves on to the Android id.
                TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != mngr) {
                    deviceAuth = mngr.getDeviceId();
                    Logger.info(TAG, "getGemsDeviceAuth post deviceAuth(I)");
                }
            } catch (Exception ex) {
                deviceAuth = null;
            }
            if (TextUtils.isEmpty(deviceAuth)) {
                // The Android id is hashed with Utils.SHA1. If hashing throws, the raw Android id
                // is kept, since the catch leaves deviceAuth unchanged.
                deviceAuth = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(deviceAuth)) {
                    try {
                        deviceAuth = Utils.SHA1(deviceAuth);
                        Logger.info(TAG, "getGemsDeviceAuth post deviceAuth(ASI)");
                    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                        Logger.info(TAG, "getGemsDeviceAuth post deviceAuth(AI)");
                    }
                } else {
                    // Last resort when no Android id exists: 15 random bytes, hex-encoded.
                    byte[] da = new byte[15];
                    Utils.random.nextBytes(da);
                    deviceAuth = Utils.bytesToHex(da);
                    Logger.info(TAG, "getGemsDeviceAuth post deviceAuth(R)");
                }
            }
            // Kept, so that save() stores it and a random one stays the same.
            mDeviceAuth = deviceAuth;
        }

        return deviceAuth;
    }

    public String getDeviceAuth(Context context) {
        // Alias of getGemsDeviceAuth with the same fallback chain.
        return getGemsDeviceAuth(context);
    }

    public String getUserId() {
        return mUserId;
    }

    public Observable<String> getJWT(Context context) {
        return getSharedPref(context).flatMap(new Func1<SharedPreferences, Observable<String>>() {
            @Override
            public Observable<String> call(SharedPreferences sharedPreferences) {
                // Reads the stored value and overwrites mJWT with it. For example, setJWT("a")
                // followed by getJWT before a save returns the stored token, not "a".
                mJWT = sharedPreferences.getString(JWT, DEFAULT_JWT);
                return Observable.just(mJWT);
            }
        });
    }

    public void setJWT(String JWT) {
        // In memory only; it is persisted on the next successful save.
        mJWT = JWT;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setPinCode(String pinCode) {
        // setPinCode and isPinCodeMatch must turn the hash bytes into a String the same way, or
        // equals() will never match. A null pinCode throws.
        mPinCodeHash = new String(Sha256Hash.hash(pinCode.getBytes()));
    }

    /**
     * After clearPinCodeHash the stored hash is "". A SHA-256 digest never decodes to the empty
     * string, so no code matches.
     */
    public boolean isPinCodeMatch(String pinCode) {
        String newHash = new String(Sha256Hash.hash(pinCode.getBytes()));
        return newHash.equals(mPinCodeHash);
    }

    public void clearPinCodeHash() {
        // In memory only; it is written as "" on the next save.
        mPinCodeHash = "";
    }

}
