package org.mimerel.entities.transactions;

import java.math.BigDecimal;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.strategy.IWalletStrategy;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.interfaces.IPassphraseDecoder;

/**
 * Use this class to create a transaction using a wallet, and a value
 */
public class TransactionFactory {
    private final TransactionMessageBuilder mTransactionMessageBuilder;
    IPassphraseDecoder mPassphraseDecoder;

    public TransactionFactory(IPassphraseDecoder passphraseDecoder, TransactionMessageBuilder transactionMessageBuilder) {
        this.mPassphraseDecoder = passphraseDecoder;
        mTransactionMessageBuilder = transactionMessageBuilder;
    }

    /**
     * Returns null when the source is not GEM, BITS or BTC and the wallet's rate for it equals
     * zero; callers must handle null.
     */
    public Transaction create(BigDecimal amount, Currency source, Wallet wallet) {
        Transaction.Value value = null;

        if (source.equals(Currency.GEM)) {
            value = new Transaction.GemValue(amount);
        } else if (source.equals(Currency.BITS)) {
            value = new Transaction.BitsValue(amount);
        } else if (source.equals(Currency.BTC)) {
            value = new Transaction.BtcValue(amount);
        } else {
            // Assume that this value is a currency that can be exchanged
            BigDecimal rate = wallet.getExchangeRate(source);
            // compareTo ignores scale, so a rate of 0.00 is treated as zero and fails this
            // check.
            if (rate.compareTo(BigDecimal.ZERO) != 0) {
                value = new Transaction.ExchangeValue(amount, source, wallet);
            }
        }

        Transaction transaction = null;
        // Strategy, passphrase decoder and message builder are attached only when a value was
        // created.
        if (value != null) {
            transaction = new Transaction(value);
            IWalletStrategy strategy = wallet.getStrategy();
            transaction.setStrategy(strategy);
            transaction.setPassphraseDecoder(this.mPassphraseDecoder);
            transaction.setMessageBuilder(mTransactionMessageBuilder);
        }

        return transaction;
    }
}
