/*
 * Adapts the base wallet to bitcoin: amounts are stored in satoshis and shown either in BTC or in
 * bits, depending on the settings helper's isBitsDisplay flag. The display currency, exchange
 * rate, value conversion and string parsing each read that flag on every call, so a change to the
 * setting applies at once without rebuilding the wallet.
 */
package org.mimerel.getgems.entities.wallet;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;

import org.bitcoinj.core.Coin;
import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.getgems.ISettingsHelper;
import org.mimerel.getgems.entities.Currency;

public class BtcWallet extends Wallet implements Serializable {
    private final ISettingsHelper mSettingsHelper;

    public BtcWallet(Context context, ISettingsHelper settingsHelper){
        super(context, Currency.BTC);
        this.mSettingsHelper = settingsHelper;
    }

    @Override
    public String getQRUriString() {
        // The address is wrapped in a bitcoin URI with no amount, label or message.
        return BitcoinURI.convertToBitcoinURI(getAddress(), null, null, null);
    }

    @Override
    public Currency getDisplayCurrency() {
        return this.mSettingsHelper.isBitsDisplay() ? Currency.BITS : Currency.BTC;
    }

    @Override
    public BigDecimal getExchangeRate(Currency currency) {
        BigDecimal bdVal =  super.getExchangeRate(currency);
        // rate per BTC -> rate per bit (1 BTC = 1,000,000 bits)
        if (this.mSettingsHelper.isBitsDisplay())
            bdVal = BigDecimal.valueOf(bdVal.doubleValue()/Coin.CENT.getValue());
        return bdVal;
    }

    @Override
    public BigDecimal getDoubleValue(long value) {
        long diff = Coin.COIN.getValue();
        if (this.mSettingsHelper.isBitsDisplay())
            diff = Coin.MICROCOIN.getValue();
        // Coin.COIN is 100,000,000 satoshis and Coin.MICROCOIN is 100, so 250,000 satoshis gives
        // 0.0025 BTC, or 2,500 bits.
        return BigDecimal.valueOf((double)value/diff);
    }

    public long toLongValue(String str){
        long val =  super.toLongValue(str);
        // the input is in bits, so scale the BTC-based result down to satoshis
        if (this.mSettingsHelper.isBitsDisplay())
            val =  (long) ((double)val/Coin.CENT.getValue());
        return val;
    }


}
