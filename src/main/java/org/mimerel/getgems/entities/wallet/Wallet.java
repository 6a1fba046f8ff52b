/*
 * Base wallet model for one currency, extended by BtcWallet and GemWallet. It holds an address,
 * balance, id and extra balance JSON, and keeps the address and balance in the "gem-shared" shared
 * preferences under keys built from the currency name. Network and key operations go to an
 * IWalletStrategy that is attached after construction. Amount conversion runs through
 * getDoubleValue and toLongValue, which subclasses override to change units, and every formatting
 * method builds on getDoubleValue. Exchange rates are read from Realm.
 */
package org.mimerel.getgems.entities.wallet;

import android.content.Context;

import io.realm.Realm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.GetGemsLib;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.ExchangeRate;
import org.mimerel.getgems.entities.transactions.Transaction;
import org.mimerel.getgems.util.SharedPrefUtil;
import org.json.JSONObject;

public class Wallet implements Serializable {

    /**
     * Returns the gem wallet held by GetGemsLib.getInstance(), typed as the base class.
     */
    public static Wallet gem() {
        return GetGemsLib.getInstance().getGemWallet();
    }

    public static Wallet btc() {
        return GetGemsLib.getInstance().getBtcWallet();
    }


    /**
     * The currency's name forms both preference keys, name plus "_WA" for the address and "WBL."
     * plus name for the balance, so two wallets of the same currency share stored state.
     */
    private Currency currency;
    private final Context mContext;
    private CoinWrapper balance;
    private String address;
    private String id;
    /**
     * Kept only in memory; neither saved nor restored.
     */
    private JSONObject additionalBalanceJson;


    /**
     * Null until setWalletStrategy is called, and every delegating method below dereferences it,
     * so calling one earlier throws NullPointerException.
     */
    private IWalletStrategy walletStrategy;

    public Wallet(Context context, Currency currency){
        this.currency = currency;
        this.mContext = context;
    }

    public void setWalletStrategy(IWalletStrategy walletStrategy){
        this.walletStrategy = walletStrategy;
    }
    public IWalletStrategy getStrategy() {
        return walletStrategy;
    }
    
    public Transaction createTransaction(BigDecimal amount, Currency currency) {
        return walletStrategy.createTransaction(amount, currency, this);
    }

    public void generatePassphrase(IWalletStrategy.GetPassphraseCallback callback){
        walletStrategy.generatePassphrase(callback);
    }

    public void openNewWallet(String pin, byte[] seed, IWalletStrategy.OpenWalletCallback callback){
        walletStrategy.openNewWallet(pin, seed, callback);
    }

    public void openExistingWallet(String passphrase, byte[] seed, IWalletStrategy.OpenWalletCallback callback) {
        walletStrategy.openExistingWallet(passphrase, seed, callback);
    }


    public void getBalance(IWalletStrategy.GetBalanceCallback callback) {
        // Resolves the address first, from the field or from preferences, so a wallet with nothing
        // stored passes null.
        walletStrategy.getBalance(getAddress(), callback);
    }

    public void getDepositAddress(IWalletStrategy.GetAddressCallback callback){
        walletStrategy.getDepositAddress(callback);
    }

    public void encryptPassphrase(String pin, String passphrase) {
        this.walletStrategy.encryptPassphrase(pin + passphrase);
    }


    public interface DecryptPasspraseCallback{
        void onDecryptPassphraseSuccess(String passphrase, byte[] seed, String decryptionKey);
        void onDecryptPassphraseFailure(String cause);
    }

    /**
     * The key is the pin followed directly by the given key. The adapter returns this combined key
     * to the caller on success, and a null callback simply drops the result.
     */
    public void decryptPassphraseUsingKey(String pin, String key, DecryptPasspraseCallback callback) {
        final String decryptionKey = pin + key;
        this.walletStrategy.decryptPassphrase(decryptionKey, new IWalletStrategy.DecryptPassphraseCallback() {
            @Override
            public void onDecryptPassphraseSuccess(String passphrase, byte[] seed) {
                if (callback!=null)
                    callback.onDecryptPassphraseSuccess(passphrase, seed, decryptionKey);
            }

            @Override
            public void onDecryptPassphraseFailure(String cause) {
                if (callback!=null)
                    callback.onDecryptPassphraseFailure(cause);
            }
        });
    }

    public void setAddress(String address){
        this.address = address;
        SharedPrefUtil.saveString(this.mContext, "gem-shared", this.currency.getName()+"_WA", address);
    }

    public String getAddress(){
        if (address == null)
            address = SharedPrefUtil.readString(this.mContext, "gem-shared", this.currency.getName()+"_WA", null);
        return address;
    }

    public String getQRUriString() {
        return getAddress();
    }

    public Currency getCurrency() {
        return currency;
    }


    public Currency getDisplayCurrency() {
        return currency;
    }

    public void setBalance(CoinWrapper balance){
        this.balance = balance;
        // balance must be non-null, because its raw value is read for saving.
        SharedPrefUtil.saveLong(this.mContext, "gem-shared", "WBL."+ this.currency.getName(), balance.getValue());
    }

    public CoinWrapper getBalance(){
        // Restores the saved raw value on first use, defaulting to zero when nothing was saved.
        if (balance == null)
            this.balance = CoinWrapper.valueOf(SharedPrefUtil.readLong(this.mContext, "gem-shared", "WBL."+ this.currency.getName(), 0L));
        return balance;
    }

    public int getColor() {
        return this.currency.getColor();
    }

    public BigDecimal getExchangeRate(Currency currency) {
        return Wallet.getExchangeRate(this.currency, currency);
    }

    public static BigDecimal getExchangeRate(Currency currency, Currency currency2){
        // Looks up the rate from the first currency to the second; if none is stored, the result
        // stays zero. The rate is kept as a string and parsed with Double.parseDouble, which
        // throws on non-numeric text.
        Realm realm = Realm.getDefaultInstance();
        BigDecimal exchangeRate= BigDecimal.ZERO;
        ExchangeRate gemRate = ExchangeRate.find(realm, currency.getName(), currency2.getName());

        if (gemRate!=null) {
            exchangeRate = BigDecimal.valueOf(Double.parseDouble(gemRate.getExchangeRate()));
        }
        realm.close();
        return exchangeRate;
    }

    public void setId(String walletId) {
        this.id = walletId;
    }

    public String getId(){
        return this.id;
    }

    public void setAdditionalBalanceJson(JSONObject additionalBalanceJson){
        this.additionalBalanceJson = additionalBalanceJson;
    }

    public JSONObject getAdditionalBalanceJson(){
        return this.additionalBalanceJson;
    }

    public void logOut() {
        // Writes null under the stored address key and resets the saved balance before the
        // fields are cleared, so a later getBalance reads zero.
        setAddress(null);
        SharedPrefUtil.saveLong(this.mContext, "gem-shared", "WBL."+ this.currency.getName(), 0L);
        this.balance = null;
        this.address = null;
        this.id = null;
        this.additionalBalanceJson = null;
    }

    @Override
    public String toString() {
        // balance is printed as held in the field, without loading it from preferences, and the
        // additional balance JSON is left out.
        return "Wallet{" +
                "currency=" + currency.getName() +
                ", balance=" + balance +
                ", address='" + address + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public String getCurrencyName() {
        return this.currency.getName();
    }

    public String getCurrencyDisplayName() {
        // Uses the display currency, so a BtcWallet in bits mode shows the bits plural name.
        return this.getDisplayCurrency().getPluralDisplayName();
    }

    public String getFormattedValue(DecimalFormat decimalFormat) {
        return getFormattedValue(getBalance(), decimalFormat);
    }

    public String getFormattedValue(CoinWrapper coinWrapper) {
        // Picks the display currency's format, so it matches the unit that getDoubleValue produces
        // in subclasses.
        return getFormattedValue(coinWrapper, getDisplayCurrency().getDecimalFormat());
    }

    public String getFormattedValue(CoinWrapper coinWrapper, DecimalFormat decimalFormat) {
        // getDoubleValue is overridable, so BtcWallet's bits scaling applies here too.
        return decimalFormat.format(getDoubleValue(coinWrapper.getValue()));
    }

    public BigDecimal getDoubleValue() {
        return getDoubleValue(getBalance().getValue());
    }

    public BigDecimal getDoubleValue(long value) {
        return this.currency.getDoubleValue(value);
    }

    public long toLongValue(String str){
        // Throws NumberFormatException on non-numeric input. The product is rounded to the
        // nearest unit, so "0.5" becomes 50,000,000 and "0.29" 29,000,000.
        double d = Double.parseDouble(str);
        // Math.round saturates, so inputs above about 92 billion coins give Long.MAX_VALUE instead
        // of overflowing.
        return Math.round(d * Coin.COIN.getValue());
    }

    /**
     * Unlike the per-wallet callbacks in IWalletStrategy, these callbacks report the gem and
     * bitcoin wallets together.
     */
    public interface OpenWalletCallback {
        void onOpenWalletSuccess(GemWallet gemWallet, BtcWallet btcWallet);
        void onOpenWalletFailure(String cause);
    }

    public interface GetPassphraseCallback {
        void onGetPassphraseSuccess(String passphrase, byte[] seed);
        void onGetPassphraseFailure(String cause);
    }

    public interface GetBalancesCallback {
        void onGetBalancesSuccess(GemWallet gemWallet, BtcWallet btcWallet);
        void onGetBalancesError(String cause);
    }

    public interface GetAddressesCallback {
        void onGetAddressesSuccess(GemWallet gemWallet, BtcWallet btcWallet);
        void onGetAddressesError(String cause);
    }
}
