/*
 * Parses a number written in the device's locale format into a BigDecimal.
 */
package org.mimerel.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberUtil {

    private static final String TAG = NumberUtil.class.getSimpleName();

    /**
     * Built once with the default locale when the class loads, so a later locale change is not
     * picked up here, though the log line prints the current one.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();

    /**
     * Parses through a double, so precision is that of a double; under a US-style locale "1,234.5"
     * gives 1234.5. Unparsable text gives zero, but null input throws, since only ParseException
     * is caught.
     */
    public static BigDecimal getDoubleFromString(String decimal) {
        Logger.info(TAG, "getDoubleFromString '%s' Locale '%s'", decimal, Locale.getDefault());
        BigDecimal result;
        try {
            Number numberFormatt = DECIMAL_FORMAT.parse(decimal);
            result = BigDecimal.valueOf(numberFormatt.doubleValue());
        } catch (ParseException e) {
            Logger.logException(TAG, e);
            result = BigDecimal.ZERO;
        }
        return result;
    }
}
