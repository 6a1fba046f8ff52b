package org.mimerel.data.entities.wallets;

import org.junit.Test;
import org.mimerel.data.entities.Currency;
import org.mimerel.presentation.preferances.BitcoinPreference;

import static org.junit.Assert.assertEquals;

/** The bitcoin display unit: amounts in satoshis shown and read as bits (100 satoshis) or BTC. */
public class BtcUnitTest {

    @Test
    public void bitsAndBtcConvertBothWays() {
        BtcWallet wallet = new BtcWallet();
        BitcoinPreference preference = BitcoinPreference.getInstance();

        preference.setDefaultBTCDisplayCurrency(Currency.getBySymbol("BITS"));
        assertEquals(Currency.BITS, wallet.getDisplayCurrency());
        assertEquals(1500000, wallet.getDoubleValue(150000000L).doubleValue(), 0);
        assertEquals(150000000L, wallet.toLongValue("1500000"));
        assertEquals(12.34, wallet.getDoubleValue(1234L).doubleValue(), 1e-9);

        preference.setDefaultBTCDisplayCurrency(Currency.getBySymbol("BTC"));
        assertEquals(Currency.BTC, wallet.getDisplayCurrency());
        assertEquals(1.5, wallet.getDoubleValue(150000000L).doubleValue(), 0);
        assertEquals(150000000L, wallet.toLongValue("1.5"));
        assertEquals(29000000L, wallet.toLongValue("0.29"));
        assertEquals(0.00001234, wallet.getDoubleValue(1234L).doubleValue(), 1e-15);
    }
}
