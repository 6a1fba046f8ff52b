/*
 * A BTC wallet whose QR text is a bitcoin URI of its address and whose units follow the user's
 * bits-display setting. With it on, the display currency is BITS and rates, amounts and parsed
 * input are rescaled; with it off, amounts are divided by Coin.COIN and the rest matches the base.
 */
package org.mimerel.entities.wallets;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;

import org.bitcoinj.core.Coin;
import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.messenger.GemsUserConfig;

public class BtcWallet extends Wallet implements Serializable {

    private static final String TAG = BtcWallet.class.getSimpleName();

    public BtcWallet(Context context) {
        super(context, Currency.BTC);
    }

    @Override
    public String getQRUriString() {
        return BitcoinURI.convertToBitcoinURI(getAddress(), null, null, null);
    }

    @Override
    public Currency getDisplayCurrency() {
        return GemsUserConfig.isBitsDisplay() ? Currency.BITS : Currency.BTC;
    }

    @Override
    public BigDecimal getExchangeRate(Currency currency) {
        BigDecimal res = super.getExchangeRate(currency);
        if (GemsUserConfig.isBitsDisplay()) {
            // Coin.CENT is 1,000,000 satoshis, so a rate of 30,000 per BTC becomes 0.03 per bit.
            res = BigDecimal.valueOf(res.doubleValue() / Coin.CENT.getValue());
        }
        return res;
    }

    @Override
    public BigDecimal getDoubleValue(long value) {
        long divideSmth = Coin.COIN.getValue();
        if (GemsUserConfig.isBitsDisplay()) {
            // MICROCOIN is 100 satoshis, so 150,000 satoshis gives 1500 bits instead of 0.0015
            // BTC.
            divideSmth = Coin.MICROCOIN.getValue();
        }
        return BigDecimal.valueOf((double) value / divideSmth);
    }

    @Override
    public long toLongValue(String string) {
        long res = super.toLongValue(string);

        if (GemsUserConfig.isBitsDisplay()) {
            // "2" parses to 200,000,000 in the base, then divides to 200; the cast truncates any
            // fraction.
            res = (long) ((double) res / Coin.CENT.getValue());
        }
        return res;
    }
}
