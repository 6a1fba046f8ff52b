/*
 * A Value whose amount is in GEM as given, tied to Wallet.gem().
 */
package org.mimerel.getgems.entities.transactions;

import java.math.BigDecimal;

import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.wallet.Wallet;

class GemValue extends Transaction.Value {
    GemValue(BigDecimal gemAmount) {
        super(gemAmount, Currency.GEM, Wallet.gem());
    }
}
