/*
 * A Value whose amount is in bitcoin as given, shown in BTC and tied to Wallet.btc().
 */
package org.mimerel.getgems.entities.transactions;

import java.math.BigDecimal;

import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.wallet.Wallet;

class BtcValue extends Transaction.Value {
    BtcValue(BigDecimal btcAmount) {
        super(btcAmount, Currency.BTC, Wallet.btc());
    }
}
