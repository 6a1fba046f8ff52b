/*
 * Receives a fee estimate as a CoinWrapper, or an error string.
 */
package org.mimerel.getgems.entities.transactions;

import org.mimerel.getgems.entities.CoinWrapper;

interface CalcFeeCallback {
    void onCalcFeeSuccess(CoinWrapper wrapper);

    void onCalcFeeError(String error);
}
