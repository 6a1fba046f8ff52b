/*
 * Creates a TransactionProcessor for an amount, a currency and a wallet, with the amount as a
 * BigDecimal so decimal values stay exact.
 */
package org.mimerel;

import java.math.BigDecimal;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.TransactionProcessor;

public interface ITransactionProcessorFactory {

    TransactionProcessor create(BigDecimal amount, Currency currency, Wallet wallet);
}
