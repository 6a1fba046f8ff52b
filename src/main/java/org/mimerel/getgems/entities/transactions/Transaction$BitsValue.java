/*
 * A Value entered in bits but stored in bitcoin. The constructor multiplies by 1e-6, so 1500 bits
 * is stored as 0.0015. The display methods divide back and format in the BITS currency, so the
 * user sees 1500 again. getLong inherited from Value works on the stored bitcoin amount.
 */
package org.mimerel.getgems.entities.transactions;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.mimerel.getgems.entities.Currency;

class BitsValue extends Transaction.BtcValue {

    private static final BigDecimal BITS_TO_BITCOIN_MULTIPLIER = BigDecimal.valueOf(1e-6);

    BitsValue(BigDecimal bitsAmount) {
        super(bitsAmount.multiply(BITS_TO_BITCOIN_MULTIPLIER));
    }

    @Override
    public String getAmountString() {
        // divide with a RoundingMode keeps the scale of amount and rounds half-even, then
        // doubleValue is handed to format.
        return getDisplayCurrency().format(amount.divide(BITS_TO_BITCOIN_MULTIPLIER, RoundingMode.HALF_EVEN).doubleValue());
    }

    @Override
    public String getValueString(BigDecimal value) {
        return super.getValueString(value.divide(BITS_TO_BITCOIN_MULTIPLIER, RoundingMode.HALF_EVEN));
    }

    @Override
    protected Currency getDisplayCurrency() {
        return Currency.BITS;
    }
}
