/*
 * Gives a wallet's exchange rate for one currency as a BigDecimal, or all of its rates as an
 * Observable list.
 */
package org.mimerel;

import java.math.BigDecimal;
import java.util.List;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.ExchangeRate;
import org.mimerel.data.entities.wallets.Wallet;

import rx.Observable;

public interface IExchangeRateProvider {

    BigDecimal get(Wallet wallet, Currency cur);

    Observable<List<ExchangeRate>> getAllNames(Wallet wallet);
}
