/*
 * Shared base for wallet strategies: it keeps the wallet and its currency for subclasses and
 * implements transaction creation by passing the arguments unchanged to the injected
 * TransactionFactory.
 */
package org.mimerel.entities.wallets.strategy;

import java.math.BigDecimal;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.transactions.TransactionFactory;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.Currency;

public abstract class BaseWalletBridgeStrategy implements IWalletStrategy {

    protected final Wallet mWallet;
    protected final Currency mCurrency;

    private final TransactionFactory mTransactionFactory;

    public BaseWalletBridgeStrategy(final Wallet wallet, final TransactionFactory factory) {

        mWallet = wallet;
        // Currency is read once here, so later reads of mCurrency do not consult the wallet again.
        mCurrency = wallet.getCurrency();

        mTransactionFactory = factory;
    }

    @Override
    public Transaction createTransaction(final BigDecimal value, final Currency currency, final Wallet destination) {
        return mTransactionFactory.create(value, currency, destination);
    }
}
