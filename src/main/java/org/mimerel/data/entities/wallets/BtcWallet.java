/*
 * A BTC wallet that rescales rates, amounts and parsed input when the bitcoin preference selects
 * bits display. It rereads that preference on every call, so a change applies at once. Its QR
 * payload is a bitcoin URI built from the address alone.
 */
package org.mimerel.data.entities.wallets;

import java.io.Serializable;
import java.math.BigDecimal;

import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.presentation.preferances.BitcoinPreference;

public class BtcWallet extends Wallet implements Serializable {

    public BtcWallet() {
        super(Currency.BTC);
    }

    @Override
    public String getQRUriString() {
        return BitcoinURI.convertToBitcoinURI(getAddress(), null, null, null);
    }

    @Override
    public Currency getDisplayCurrency() {
        return BitcoinPreference.getInstance().isBitsDisplay() ? Currency.BITS : Currency.BTC;
    }

    @Override
    public BigDecimal getExchangeRate(Currency to) {
        BigDecimal rate = super.getExchangeRate(to);
        // In bits mode the base rate is divided by CoinWrapper.CENT's value, passing through
        // double.
        if (BitcoinPreference.getInstance().isBitsDisplay())
            rate = BigDecimal.valueOf(rate.doubleValue() / CoinWrapper.CENT.getValue());
        return rate;
    }

    @Override
    public BigDecimal getDoubleValue(long value) {
        long denominator = CoinWrapper.COIN.getValue();
        // Long amounts are divided by COIN's value normally and by MICROCOIN's value in bits mode.
        if (BitcoinPreference.getInstance().isBitsDisplay())
            denominator = CoinWrapper.MICROCOIN.getValue();
        return BigDecimal.valueOf((double)value / denominator);
    }

    @Override
    public long toLongValue(String value) {
        long result = super.toLongValue(value);
        // The COIN-scaled result from Wallet is further divided by CENT's value and truncated
        // toward zero by the long cast.
        if (BitcoinPreference.getInstance().isBitsDisplay())
            result = (long)((double)result / CoinWrapper.CENT.getValue());
        return result;
    }

    @Override
    public CoinWrapper getBalance() {
        CoinWrapper balance = super.getBalance();
        // Flags the wallet's own balance object, not a copy, so the flag stays on the stored
        // balance.
        balance.setIsBtc(true);
        return balance;
    }

}
