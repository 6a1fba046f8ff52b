/*
 * Exposes the shared gem and BTC wallet objects; DataLayer implements it.
 */
package org.mimerel.data;

import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;

public interface IWallet {

    GemWallet getGemWallet();

    BtcWallet getBtcWallet();

}
