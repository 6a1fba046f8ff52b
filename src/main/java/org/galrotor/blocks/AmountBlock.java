/*
 * Holds the recipient name, photo, currency and transaction limits shared by amount blocks, and
 * checks an entered value against those limits.
 */
package org.galrotor.blocks;

import android.net.Uri;

import java.math.BigDecimal;

import org.galrotor.Currency;
import org.galrotor.entities.AmountData;
import org.galrotor.util.DataCollector;

public abstract class AmountBlock extends UiInputKeyBlock<AmountData> {

    protected String mUsername;
    protected Uri mPhotoUri;
    protected int mPhotoResourceId;
    protected BigDecimal mMinTransactionValue;
    protected BigDecimal mMaxTransactionValue;
    protected Currency mCurrency;

    public AmountBlock(final DataCollector dataCollector) {
        super(dataCollector);
    }

    // zero (empty input) counts as valid; other values must lie within [min, max]
    boolean isValueValid(final BigDecimal value) {
        // BigDecimal.equals also compares scale, so 0.00 is not treated as zero here and must fall
        // in range; e.g. min 1, max 500: 0 passes, 0.5 fails, 500 passes. Both limits must be set
        // first, or doubleValue throws NullPointerException.
        boolean res = value.equals(BigDecimal.ZERO)
                || (mMinTransactionValue.doubleValue() <= value.doubleValue()
                && value.doubleValue() <= mMaxTransactionValue.doubleValue());
        return res;
    }
}
