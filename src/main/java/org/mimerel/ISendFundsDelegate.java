/*
 * Called with a CoinWrapper when a sum of funds is requested.
 */
package org.mimerel;

import org.mimerel.data.entities.CoinWrapper;

public interface ISendFundsDelegate {
    void onRequestSum(CoinWrapper coin);
}
