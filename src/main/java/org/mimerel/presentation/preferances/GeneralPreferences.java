/*
 * Keeps the general app settings in an eagerly created singleton, stored under the lower-cased
 * simple class name through the IPreference helpers. The settings are display and fiat-conversion
 * currency names, three PIN flags, a message-read flag, and signup reward and withdraw fee values.
 * load fills each field from storage or from a default, and save writes all eight back. The
 * getters turn the stored names into a Currency or a Wallet, falling back to USD or to the gem
 * wallet. Setters change only memory until save runs.
 */
package org.mimerel.presentation.preferances;

import android.content.Context;
import android.text.TextUtils;

import org.mimerel.GetGemsLib;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;

public class GeneralPreferences extends IPreference {

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static GeneralPreferences ourInstance = new GeneralPreferences();

    /**
     * Stays empty until load runs; getDefaultCurrency and getFiatConvertWallet check for emptiness
     * with TextUtils.isEmpty and then use their fallbacks.
     */
    private String mDisplayCurrencyString = "";
    private String mFiatConvertWalletCurrency = "";
    private boolean mHasBtcPinCode = false;
    private boolean mHasBtcTxPinCode = false;
    private boolean mHasGemTxPinCode = false;
    private boolean mHideMessageRead = false;
    /**
     * Both ints are zero before load runs; after load, a missing key gives 25 for the reward and
     * 15 for the fee.
     */
    private int mSignupRewardValue;
    private int mGemsWithdrawFeeValue;

    private GeneralPreferences() {
        super(GeneralPreferences.class.getSimpleName().toLowerCase());
    }

    public static GeneralPreferences getInstance() {
        return ourInstance;
    }

    @Override
    public void save(Context context) {
        saveString(context, "default_currency", mDisplayCurrencyString);
        saveString(context, "fiat_convert_currency", mFiatConvertWalletCurrency);
        saveBoolean(context, "has_btc_pin_code", mHasBtcPinCode);
        saveBoolean(context, "has_btc_tx_pin_code", mHasBtcTxPinCode);
        saveBoolean(context, "has_gem_tx_pin_code", mHasGemTxPinCode);
        saveBoolean(context, "hide_message_read", mHideMessageRead);
        saveInt(context, "SIGNUP_REWARD_VALUE", mSignupRewardValue);
        saveInt(context, "GEMS_WITHDRAW_FEE_VALUE", mGemsWithdrawFeeValue);
    }

    @Override
    public void load(Context context) {
        // The load defaults are names, USD for display and GEM for conversion, which differ from
        // the empty field initializers used before load.
        mDisplayCurrencyString  = readString (context, "default_currency", Currency.USD.getName());
        mFiatConvertWalletCurrency  = readString(context, "fiat_convert_currency", Currency.GEM.getName());
        mHasBtcPinCode          = readBoolean(context, "has_btc_pin_code", false);
        mHasBtcTxPinCode        = readBoolean(context, "has_btc_tx_pin_code", false);
        mHasGemTxPinCode        = readBoolean(context, "has_gem_tx_pin_code", false);
        mHideMessageRead        = readBoolean(context, "hide_message_read", false);
        mSignupRewardValue      = readInt(context, "SIGNUP_REWARD_VALUE", 25);
        mGemsWithdrawFeeValue   = readInt(context, "GEMS_WITHDRAW_FEE_VALUE", 15);
    }

    /**
     * Resets the display currency and the pin flags, whose PIN SecuredPreference clears. The
     * reward, fee and other values are kept.
     */
    @Override
    public void clear(Context context) {
        // Nothing is written to storage here, so a later load without a save in between brings
        // back the values stored before.
        mDisplayCurrencyString = "";
        mHasBtcPinCode = false;
        mHasBtcTxPinCode = false;
        mHasGemTxPinCode = false;
    }

    public Currency getDefaultCurrency() {
        // An empty name gives USD without calling Currency.fiat; any other stored name goes
        // through Currency.fiat.
        return TextUtils.isEmpty(mDisplayCurrencyString) ? Currency.USD : Currency.fiat(mDisplayCurrencyString);
    }

    public void setDefaultCurrency(Currency defaultCurrency) {
        this.mDisplayCurrencyString = defaultCurrency.getName();
    }

    /**
     * Gives the gem wallet when the name is empty or equals GEM's name. Any other name, including
     * an unrecognised one, gives the BTC wallet.
     */
    public Wallet getFiatConvertWallet() {
        return TextUtils.isEmpty(mFiatConvertWalletCurrency)
                ? GetGemsLib.getInstance().getGemWallet()
                : mFiatConvertWalletCurrency.equals(Currency.GEM.getName())
                ? GetGemsLib.getInstance().getGemWallet()
                : GetGemsLib.getInstance().getBtcWallet();
    }

    /**
     * Stores the name of the wallet's currency, which getFiatConvertWallet later compares against
     * GEM's name.
     */
    public void setFiatConvertWallet(Wallet convertToCoinWallet) {
        mFiatConvertWalletCurrency = convertToCoinWallet.getCurrency().getName();
    }

    public boolean hasBtcPinCode() {
        return mHasBtcPinCode;
    }

    public void setHasBtcPinCode(boolean hasPinCode) {
        this.mHasBtcPinCode = hasPinCode;
    }

    public boolean hasBtcTxPinCode() {
        return mHasBtcTxPinCode;
    }

    public void setHasBtcTxPinCode(boolean hasBtcTxPinCode) {
        mHasBtcTxPinCode = hasBtcTxPinCode;
    }

    public void setHasGemTxPinCode(boolean hasGemTxPinCode) {
        this.mHasGemTxPinCode = hasGemTxPinCode;
    }

    /**
     * Flips the flag in memory on each call; it stays unsaved until save runs.
     */
    public void toogleShowMessageRead() {
        mHideMessageRead = !mHideMessageRead;
    }

    public boolean hasGemTxPinCode() {
        return mHasGemTxPinCode;
    }

    public boolean getCanShowMessageRead() {
        return mHideMessageRead;
    }

    public int getSignupRewardValue() {
        return mSignupRewardValue;
    }

    public int getGemsWithdrawFeeValue() {
        return mGemsWithdrawFeeValue;
    }

    public void setGemsWithdrawFeeValue(int gemsWithdrawFeeValue) {
        mGemsWithdrawFeeValue = gemsWithdrawFeeValue;
    }

    public void setSignupRewardValue(int signupRewardValue) {
        mSignupRewardValue = signupRewardValue;
    }
}
