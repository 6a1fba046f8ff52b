/*
 * Turns an amount, a currency and a wallet into a configured TransactionProcessor. GEM, BITS and
 * BTC amounts map directly to their value type. Any other currency is converted through the
 * wallet's exchange rate into the wallet's display currency and wrapped in an ExchangeValue. The
 * value type decides which strategy the processor gets: GEM values use the Gem server strategy,
 * and every other case uses the BTC strategy. Every processor also receives the same message
 * builder and authorization factory held here.
 */
package org.mimerel.domain.transactions;

import java.math.BigDecimal;

import org.mimerel.ITransactionProcessorFactory;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.transactions.authorizers.TransactionAuthorizationFactory;
import org.mimerel.domain.transactions.strategy.TransactionBtcSpvStrategy;
import org.mimerel.domain.transactions.strategy.TransactionGemServerStrategy;

public class TransactionProcessorFactory implements ITransactionProcessorFactory {
    private final TransactionMessageBuilder mMessageBuilder;
    private final TransactionAuthorizationFactory mAuthorizationFactory;
    private final UseCaseFactory mUseCaseFactory;

    public TransactionProcessorFactory(
        TransactionMessageBuilder messageBuilder,
        TransactionAuthorizationFactory authorizationFactory,
        UseCaseFactory useCaseFactory
    ) {
        mMessageBuilder = messageBuilder;
        mAuthorizationFactory = authorizationFactory;
        mUseCaseFactory = useCaseFactory;
    }

    @Override
    public TransactionProcessor create(BigDecimal amount, Currency currency, Wallet wallet) {
        TransactionProcessor.Value value = null;
        ITransactionStrategy strategy = null;

        if(currency.equals(Currency.GEM)) {
            value = new TransactionProcessor.GemValue(amount, wallet);
            strategy = createGemStrategy();
        } else if(currency.equals(Currency.BITS)) {
            value = new TransactionProcessor.BitsValue(amount, wallet);
            strategy = createBtcStrategy();
        } else if(currency.equals(Currency.BTC)) {
            value = new TransactionProcessor.BtcValue(amount, wallet);
            strategy = createBtcStrategy();
        } else {
            // A null rate throws NullPointerException at the comparison below.
            BigDecimal exchangeRate = wallet.getExchangeRate(currency);
            // BigDecimal.compareTo ignores scale, so this matches a zero of any scale.
            if (exchangeRate.compareTo(BigDecimal.ZERO) != 0) {
                double amountValue = amount.doubleValue();
                double rate = exchangeRate.doubleValue();
                // The amount is divided by the rate, in double precision: 50 at a rate of 25
                // becomes 2.0 in the display currency.
                double convertedValue = amountValue / rate;
                // valueOf goes through Double.toString, so 2.0 stays 2.0 rather than a long binary
                // expansion.
                BigDecimal bigDecimal = BigDecimal.valueOf(convertedValue);

                TransactionProcessor.Value internalValue;
                if(wallet.getDisplayCurrency().equals(Currency.GEM)){
                    internalValue = new TransactionProcessor.GemValue(bigDecimal, wallet);
                    strategy = createGemStrategy();
                } else if(wallet.getDisplayCurrency().equals(Currency.BITS)){
                    internalValue = new TransactionProcessor.BitsValue(bigDecimal, wallet);
                    strategy = createBtcStrategy();
                } else {
                    // Any display currency other than GEM or BITS is treated as BTC.
                    internalValue = new TransactionProcessor.BtcValue(bigDecimal, wallet);
                    strategy = createBtcStrategy();
                }

                // Keeps the original amount and currency alongside the converted value.
                value = new TransactionProcessor.ExchangeValue(amount, currency, internalValue);

            }
        }

        TransactionProcessor processor = null;

        // Skipped only in the zero-rate case, so callers must handle a null processor.
        if(value != null) {
            processor = new TransactionProcessor(value);
            processor.setStrategy(strategy);
            processor.setMessageBuilder(mMessageBuilder);
            processor.setAuthorizationFactory(mAuthorizationFactory);
        }

        return processor;
    }

    ITransactionStrategy createGemStrategy() {
        // Each call builds a new strategy from new use cases.
        return new TransactionGemServerStrategy(
            mUseCaseFactory.createGemsSendAsset(),
            mUseCaseFactory.createGemsPurchaseProduct(),
            mUseCaseFactory.createGemsWithdrawFunds(),
            mUseCaseFactory.createGemsCalcFee()
        );
    }

    ITransactionStrategy createBtcStrategy() {
        // Serves both BITS and BTC; the value type alone separates the two units.
        return new TransactionBtcSpvStrategy(
            mUseCaseFactory.createBtcWithdrawFunds(),
            mUseCaseFactory.createBtcSendFunds(),
            mUseCaseFactory.createBtcCalcFee()
        );
    }
}
