/*
 * Declares the currency backend that Wallet forwards its network and key operations to. Every
 * method except createTransaction returns nothing. Most of them report back through a paired
 * success and failure callback, which carries either the result or a string cause, while
 * encryptPassphrase takes no callback at all. generatePassphrase and decryptPassphrase yield a
 * passphrase with a seed. openNewWallet and openExistingWallet each take a seed alongside a pin or
 * a passphrase.
 */
package org.mimerel.getgems.entities.wallet;

import java.math.BigDecimal;

import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.transactions.Transaction;

public interface IWalletStrategy {

    public interface GetPassphraseCallback {
        void onPassphraseSuccess(String passphrase, byte[] seed);
        void onPassphraseFailure(String cause);
    }

    public interface OpenWalletCallback {
        void onOpenNewWalletSuccess(Wallet wallet);
        void onOpenNewWalletFailure(String cause);
    }

    public interface GetBalanceCallback {
        void onGetBalanceSuccess(Wallet wallet);
        void onGetBalanceFailure(String cause);
    }

    public interface GetAddressCallback {
        void onGetAddressSuccess(Wallet wallet);
        void onGetAddressFailure(String cause);
    }

    public interface DecryptPassphraseCallback {
        void onDecryptPassphraseSuccess(String passphrase, byte[] seed);
        void onDecryptPassphraseFailure(String cause);
    }

    public interface SetTrustlineCallback {
        void onSetTrustlineSuccess(Wallet wallet);
        void setTrustlineFailure(String cause);
    }

    public interface PurchaseCallback {
        void onPurchaseSuccess();
        void onPurchaseFailure(String cause);
    }

    public interface CalcFeeCallback {
        void onCalcFeeSuccess(CoinWrapper value);
        void onCalcFeeError(String cause);
    }

    void sendToRecipient(Transaction transaction, SendToRecipientCallback callback);

    void sendToAddress(Transaction transaction, SendToAddressCallback callback);

    void sendToRecipients(Transaction transaction, SendToRecipientCallback callback);

    /**
     * Wallet.createTransaction passes itself here, so the transaction is built against the calling
     * wallet.
     */
    Transaction createTransaction(BigDecimal amount, Currency currency, Wallet wallet);

    void purchase(Transaction transaction, PurchaseCallback callback);

    void generatePassphrase(GetPassphraseCallback callback);

    void openExistingWallet(String passphrase, byte[] seed, OpenWalletCallback callback);

    /**
     * Wallet passes its stored address, which is null if none was ever set or saved.
     */
    void getBalance(String address, GetBalanceCallback callback);

    void getDepositAddress(GetAddressCallback callback);

    void setTrustline(SetTrustlineCallback callback);

    /**
     * Wallet.encryptPassphrase passes the pin and passphrase joined with no separator, so the
     * strategy receives one combined string.
     */
    void encryptPassphrase(String key);

    void openNewWallet(String pin, byte[] seed, OpenWalletCallback callback);

    /**
     * Wallet.decryptPassphraseUsingKey builds pinToken the same way, as the pin followed by the
     * key.
     */
    void decryptPassphrase(String pinToken, DecryptPassphraseCallback callback);

    public interface SendToRecipientCallback {
        void sendToRecipientSuccess();
        void sendToRecipientFailure(String cause);
    }

    public interface SendToAddressCallback {
        void sendToAddressSuccess();
        void sendToAddressFailure(String cause);
    }

    void calcFee(CoinWrapper amount, int size, boolean withContact, CalcFeeCallback calcFeeCallback);
}
