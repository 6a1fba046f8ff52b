/*
 * Formats a BigDecimal amount with a currency symbol, which goes before the number, or after it
 * when rtl is set. The symbol comes from the device's default locale, and the number from a
 * DecimalFormat built lazily from getDecimalFormatPattern.
 */
package org.galrotor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class Currency implements Serializable {

    /**
     * Allows up to two fraction digits and drops trailing zeros: 12.50 formats as 12.5 and 3.456
     * as 3.46.
     */
    public static final String PATTERN = "#.##";

    private DecimalFormat mFormat;

    public String getSymbol() {
        return java.util.Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    public String getDecimalFormatPattern() {
        return PATTERN;
    }

    public final String format(BigDecimal value) {
        return format(value, false);
    }

    /**
     * With symbol $ and value 3.456, rtl false gives "$3.46" and rtl true gives "3.46$"; no space
     * is inserted.
     */
    public final String format(BigDecimal value, boolean rtl) {
        return String.format(
                "%s%s", rtl ? getFormat().format(value) : getSymbol(), rtl ? getSymbol() : getFormat().format(value));
    }

    public DecimalFormat getFormat() {
        if (mFormat == null) {
            mFormat = new DecimalFormat(getDecimalFormatPattern());
        }
        return mFormat;
    }
}
