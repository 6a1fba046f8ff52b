/*
 * Base wallet for one currency: it caches the address and balance in memory, backed by the
 * 'gem-shared' preferences file, reads exchange rates from Realm, formats balances, and hands
 * passphrase, opening, balance and address work to an IWalletStrategy. Subclasses override the QR
 * text, display currency and unit conversion, and the formatting methods call those hooks, so
 * their output depends on the subclass.
 */
package org.mimerel.entities.wallets;

import android.content.Context;

import io.realm.Realm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.realm.ExchangeRate;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.wallets.strategy.IWalletStrategy;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.SharedPrefUtil;
import org.json.JSONObject;

public class Wallet implements Serializable {
    private Currency currency;
    private CoinWrapper balance;
    private String address;
    private String id;
    private JSONObject additionalBalanceJson;
    /**
     * Stays null until setWalletStrategy; every delegating method below dereferences it without a
     * check, so calling one earlier throws NullPointerException.
     */
    private IWalletStrategy walletStrategy;
    private final Context mContext;

    public interface GetPassphraseCallback {
        void onGetPassphraseSuccess(String passphrase, byte[] entropy);
        void onGetPassphraseFailure(String message);
    }

    public interface OpenWalletCallback {
        void onOpenWalletSuccess(GemWallet gemWallet, BtcWallet btcWallet);
        void onOpenWalletFailure(String message);
    }

    public interface GetBalancesCallback {
        void onGetBalancesSuccess(GemWallet gemWallet, BtcWallet btcWallet);
        void onGetBalancesError(String message);
    }

    public interface GetAddressesCallback {
        void onGetAddressesSuccess(GemWallet gemWallet, BtcWallet btcWallet);
        void onGetAddressesError(String message);
    }

    public interface DecryptPasspraseCallback {
        void onDecryptPassphraseSuccess(String passpraseIn, byte[] entropy, String passphrase);
        void onDecryptPassphraseFailure(String message);
    }

    /**
     * Both factories read from the object GetGems.wallet() returns, so they yield that shared
     * instance rather than building a new wallet.
     */
    public static Wallet gem() {
        return GetGems.wallet().getGemWallet();
    }

    public static Wallet btc() {
        return GetGems.wallet().getBtcWallet();
    }

    public Wallet(Context context, Currency currency) {
        this.currency = currency;
        mContext = context;
    }

    public void setWalletStrategy(IWalletStrategy walletStrategy) {
        this.walletStrategy = walletStrategy;
    }

    public IWalletStrategy getStrategy() {
        return walletStrategy;
    }

    public Transaction createTransaction(BigDecimal amount, Currency displayedCurrency) {
        return walletStrategy.createTransaction(amount, displayedCurrency, this);
    }

    public void generatePassphrase(final IWalletStrategy.GetPassphraseCallback callback) {
        walletStrategy.generatePassphrase(callback);
    }

    public void openNewWallet(final String passphrase, byte[] entropy, final IWalletStrategy.OpenWalletCallback callback) {
        walletStrategy.openNewWallet(passphrase, entropy, callback);
    }

    public void openExistingWallet(final String passphrase, byte[] entropy, final IWalletStrategy.OpenWalletCallback callback) {
        walletStrategy.openExistingWallet(passphrase, entropy, callback);
    }

    public void getBalance(final IWalletStrategy.GetBalanceCallback callback) {
        walletStrategy.getBalance(getAddress(), callback);
    }

    public void getDepositAddress(final IWalletStrategy.GetAddressCallback callback) {
        walletStrategy.getDepositAddress(callback);
    }

    public void encryptPassphrase(String pinToken, String pinValue) {
        // The key is pinToken followed by pinValue with no separator, the same string
        // decryptPassphraseUsingKey builds, so decrypting needs the same two parts.
        walletStrategy.encryptPassphrase(pinToken + pinValue);
    }

    public void decryptPassphraseUsingKey(String pinToken, String pinValue, final DecryptPasspraseCallback callback) {
        // Kept final so the anonymous callback can pass it back to the caller as the third success
        // argument.
        final String password = pinToken + pinValue;

        walletStrategy.decryptPassphrase(password, new IWalletStrategy.DecryptPassphraseCallback() {
            @Override
            public void onDecryptPassphraseSuccess(String passpraseIn, byte[] entropy) {
                // A null caller callback is allowed; the strategy's result is then dropped.
                if (callback != null) {
                    callback.onDecryptPassphraseSuccess(passpraseIn, entropy, password);
                }
            }

            @Override
            public void onDecryptPassphraseFailure(String message) {
                if (callback != null) {
                    callback.onDecryptPassphraseFailure(message);
                }
            }
        });
    }

    public void setAddress(String address) {
        this.address = address;
        // The key is the currency name plus "_WA"; logOut passes null here to forget the address.
        SharedPrefUtil.saveString(mContext, "gem-shared", currency.getName() + "_WA", address);
    }

    public String getAddress() {
        // Lazy load: the preference is read only while the field is null, so a missing entry keeps
        // returning null and is re-read on each call.
        if (address == null) {
            address = SharedPrefUtil.readString(mContext, "gem-shared", currency.getName() + "_WA", null);
        }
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

    public void setBalance(CoinWrapper balance) {
        this.balance = balance;
        // Stores the raw long from balance.getValue() under "WBL." plus the currency name, the key
        // getBalance reads back.
        SharedPrefUtil.saveLong(mContext, "gem-shared", "WBL." + currency.getName(), balance.getValue());
    }

    public CoinWrapper getBalance() {
        if (balance == null) {
            // With no saved entry the default 0 gives a zero balance instead of null.
            balance = CoinWrapper.valueOf(SharedPrefUtil.readLong(mContext, "gem-shared", "WBL." + currency.getName(), 0l));
        }
        return balance;
    }

    public int getColor() {
        return currency.getColor();
    }

    public BigDecimal getExchangeRate(Currency exchangeType) {
        return getExchangeRate(currency, exchangeType);
    }

    public static BigDecimal getExchangeRate(Currency fromCurrency, Currency toCurrency) {
        final Realm realm = Realm.getDefaultInstance();
        ExchangeRate exchangeRate = ExchangeRate.find(realm, fromCurrency.getName(), toCurrency.getName());
        // A missing pair gives ZERO rather than null; the rate is stored as text and parsed as a
        // double, so "0.5" becomes 0.5.
        BigDecimal res = exchangeRate != null ? BigDecimal.valueOf(Double.parseDouble(exchangeRate.getExchangeRate())) : BigDecimal.ZERO;
        // Closed only after the rate is copied into a BigDecimal, since the ExchangeRate object
        // belongs to this realm.
        realm.close();
        return res;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setAdditionalBalanceJson(JSONObject json) {
        this.additionalBalanceJson = json;
    }

    public JSONObject getAdditionalBalanceJson() {
        return additionalBalanceJson;
    }

    public void logOut() {
        // Clears the saved address and resets the saved balance, so a later getBalance reads zero.
        setAddress(null);
        SharedPrefUtil.saveLong(mContext, "gem-shared", "WBL." + currency.getName(), 0l);

        // Nulling the cached fields is needed because the lazy getters only consult preferences
        // when a field is null; id and the extra balance JSON have no stored copy and are just
        // dropped.
        balance = null;
        address = null;
        id = null;
        additionalBalanceJson = null;
    }

    @Override
    public String toString() {
        return "Wallet{" +
                "currency=" + currency.getName() +
                ", balance=" + balance +
                ", address='" + address + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public String getCurrencyName() {
        return currency.getName();
    }

    public String getCurrencyDisplayName() {
        // Uses the display currency, so a BTC wallet in bits mode reports the BITS name.
        return getDisplayCurrency().getPluralDisplayName();
    }

    public String getFormattedValue(DecimalFormat decimalFormat) {
        return getFormattedValue(getBalance(), decimalFormat);
    }
    public String getFormattedValue(CoinWrapper balance) {
        // Picks the display currency's DecimalFormat rather than the wallet currency's.
        return getFormattedValue(balance, getDisplayCurrency().getDecimalFormat());
    }
    public String getFormattedValue(CoinWrapper balance, DecimalFormat decimalFormat) {
        // Goes through the overridable getDoubleValue, so BtcWallet in bits mode formats 150,000
        // satoshis as 1500 rather than 0.0015.
        return decimalFormat.format(getDoubleValue(balance.getValue()));
    }
    public BigDecimal getDoubleValue() {
        return getDoubleValue(getBalance().getValue());
    }
    public BigDecimal getDoubleValue(long value) {
        // The base conversion is left to the currency itself; BtcWallet replaces it with its own
        // divisor.
        return currency.getDoubleValue(value);
    }
    public long toLongValue(String string) {
        // "0.5" becomes 50,000,000. The product is rounded to the nearest unit. Non-numeric text throws
        // NumberFormatException and null throws NullPointerException.
        double dobuleValue = Double.parseDouble(string);
        return Math.round(Coin.COIN.getValue() * dobuleValue);
    }
}
