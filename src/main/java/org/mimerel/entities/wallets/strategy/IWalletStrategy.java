/*
 * Callback-based contract for a wallet back end. Most operations are asynchronous and take a
 * listener with a success method and a failure method, and each failure carries a String error.
 * Several success methods hand back a Wallet, and the passphrase-related ones return the mnemonic
 * string together with its seed bytes. The expected flow is to generate or supply a passphrase,
 * open a wallet with it, and then query or send funds. createTransaction is the only synchronous
 * factory-style call.
 */
package org.mimerel.entities.wallets.strategy;

import java.math.BigDecimal;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;

public interface IWalletStrategy {
    /**
     * Delivers a newly generated passphrase along with the seed bytes derived from it, which can
     * then be passed to openNewWallet.
     */
    interface GetPassphraseCallback {
        void onPassphraseSuccess(String passphrase, byte[] seed);
        void onPassphraseFailure(String error);
    }

    interface DecryptPassphraseCallback {
        void onDecryptPassphraseSuccess(String passphrase, byte[] seed);
        void onDecryptPassphraseFailure(String error);
    }

    interface SendToAddressCallback {
        void sendToAddressSuccess();
        void sendToAddressFailure(String error);
    }

    /**
     * Shared by both openNewWallet and openExistingWallet, so a failure does not indicate which of
     * the two was attempted.
     */
    interface OpenWalletCallback {
        void onOpenNewWalletSuccess(Wallet wallet);
        void onOpenNewWalletFailure(String error);
    }

    interface GetAddressCallback {
        void onGetAddressSuccess(Wallet wallet);
        void onGetAddressFailure(String error);
    }

    interface GetBalanceCallback {
        void onGetBalanceSuccess(Wallet wallet);
        void onGetBalanceFailure(String error);
    }

    interface CalcFeeCallback {
        void onCalcFeeSuccess(CoinWrapper fee);
        void onCalcFeeError(String error);
    }

    interface PurchaseCallback {
        void onPurchaseSuccess();
        void onPurchaseFailure(String error);
    }

    interface SendToRecipientCallback {
        void sendToRecipientSuccess();
        void sendToRecipientFailure(String error);
    }

    interface SetTrustlineCallback {
        void onSetTrustlineSuccess(Wallet wallet);
        void setTrustlineFailure(String error);
    }

    /**
     * Both open calls take the passphrase and its seed; the new variant starts a fresh wallet, and
     * the existing variant recovers one.
     */
    void openNewWallet(String passphrase, byte[] passphraseSeed, OpenWalletCallback callback);
    void openExistingWallet(String passphrase, byte[] passphraseSeed, OpenWalletCallback callback);
    void generatePassphrase(GetPassphraseCallback callback);

    void getBalance(String address, GetBalanceCallback callback);
    void getDepositAddress(GetAddressCallback callback);

    /**
     * sendToAddress sends to a concrete address held in the transaction, while the recipient
     * variants first resolve user destinations into addresses.
     */
    void sendToAddress(Transaction transaction, SendToAddressCallback callback);
    void sendToRecipient(Transaction transaction, SendToRecipientCallback callback);
    void sendToRecipients(Transaction transaction, SendToRecipientCallback callback);
    void calcFee(CoinWrapper transactionCoin, int transactionCount, boolean feePerTx, CalcFeeCallback callback);
    void setTrustline(SetTrustlineCallback callback);

    /**
     * Encryption has no callback, so callers get no report of completion or failure; decryption
     * returns the plain passphrase and seed through its callback.
     */
    void encryptPassphrase(String password);
    void decryptPassphrase(String password, DecryptPassphraseCallback callback);

    void purchase(Transaction transaction, PurchaseCallback callback);

    Transaction createTransaction(BigDecimal value, Currency currency, Wallet destination);
}
