/*
 * Holds the Bitcoin settings in a lazily created singleton and stores them under the group name
 * BitcoinSettings through the IPreference helpers. The settings are an enabled flag, a display
 * unit kept as a currency symbol, and a sync mask that picks which network types may sync. load
 * replaces each field with the stored value, or with its default when the key is absent. save
 * writes all three fields. clear only resets the fields in memory and writes nothing to storage.
 */
package org.mimerel.presentation.preferances;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.mimerel.data.entities.Currency;
import org.mimerel.getgems.R;

public class BitcoinPreference extends IPreference {

    /**
     * Sync choice titles, listed in the same order as the mask constants BTC_SYNC_BOTH,
     * BTC_SYNC_WIFI and BTC_SYNC_MOBILE (0, 1, 2).
     */
    public static final int[] BTC_SYNC_VALUES = {R.string.SettingsBitcoinSyncAllTitle, R.string.SettingsBitcoinSyncWifiTitle, R.string.SettingsBitcoinSyncMobileTitle};
    /**
     * Display unit choices given as symbols; getBtcDisplayUnit maps the BITS symbol to BITS and
     * any other symbol to BTC.
     */
    public static final CharSequence[] BTC_DISPLAY_UNIT_VALUES = {Currency.BITS.getSymbol(), Currency.BTC.getSymbol()};

    private static final int BTC_SYNC_BOTH = 0;
    private static final int BTC_SYNC_WIFI = 1;
    private static final int BTC_SYNC_MOBILE = 2;

    private static final boolean DEFAULT_ENABLE = false;
    private static final String DEFAULT_DISPLAY_CURRENCY = Currency.BITS.getSymbol();
    /**
     * Same value as BTC_SYNC_WIFI, so a fresh instance, or a load with no stored mask, allows sync
     * only on TYPE_WIFI networks.
     */
    private static final int DEFAULT_SYNC_MASK = 1;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BitcoinPreference sInstance;

    private boolean mIsEnabled = DEFAULT_ENABLE;
    private String mDisplayUnit = DEFAULT_DISPLAY_CURRENCY;
    private int mSyncMask = DEFAULT_SYNC_MASK;

    private BitcoinPreference() {
        super("BitcoinSettings");
    }

    public static BitcoinPreference getInstance() {
        if (sInstance == null)
            sInstance = new BitcoinPreference();

        return sInstance;
    }

    @Override
    public void save(Context context) {
        saveBoolean(context, "isEnable", mIsEnabled);
        saveString(context, "displayCurrency", mDisplayUnit);
        saveInt(context, "syncMask", mSyncMask);
    }

    @Override
    public void load(Context context) {
        mIsEnabled = readBoolean(context, "isEnable", DEFAULT_ENABLE);
        mDisplayUnit = readString(context, "displayCurrency", DEFAULT_DISPLAY_CURRENCY);
        mSyncMask = readInt(context, "syncMask", DEFAULT_SYNC_MASK);
    }

    @Override
    public void clear(Context context) {
        mIsEnabled = DEFAULT_ENABLE;
        mDisplayUnit = DEFAULT_DISPLAY_CURRENCY;
        mSyncMask = DEFAULT_SYNC_MASK;
    }

    /**
     * Only the symbol is kept, so any currency other than BITS reads back as BTC from
     * getBtcDisplayUnit.
     */
    public void setDefaultBTCDisplayCurrency(Currency defaultCurrency) {
        this.mDisplayUnit = defaultCurrency.getSymbol();
    }

    /**
     * Compares symbols ignoring case, so the BITS symbol in any letter case gives BITS and every
     * other stored string gives BTC.
     */
    public Currency getBtcDisplayUnit() {
        return Currency.BITS.getSymbol().equalsIgnoreCase(mDisplayUnit)
                ? Currency.BITS
                : Currency.BTC;
    }

    public boolean isBitsDisplay() {
        return Currency.BITS.getSymbol().equalsIgnoreCase(mDisplayUnit);
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public int getSyncMask() {
        return mSyncMask;
    }

    /**
     * Stores any int without checking it. Values other than 0, 1 or 2 make allowedToSync return
     * false for every network.
     */
    public void setSyncMask(int mask) {
        mSyncMask = mask;
    }

    /**
     * Returns false for a null networkInfo. Mask 0 allows any network type, mask 1 only TYPE_WIFI
     * and mask 2 only TYPE_MOBILE. For example, a mobile connection with the default mask 1 fails
     * both checks and gives false.
     */
    public boolean allowedToSync(NetworkInfo networkInfo) {
        boolean allowed = false;
        if (networkInfo != null) {
            if (mSyncMask == BTC_SYNC_BOTH) {
                allowed = true;
            } else {
                if (((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && mSyncMask == BTC_SYNC_WIFI)
                        || ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && mSyncMask == BTC_SYNC_MOBILE)) {
                    allowed = true;
                }
            }
        }
        return allowed;
    }
}
