/*
 * A GEM-currency wallet whose QR payload is its address passed to GemURI.convertToGemzURI with
 * null for the other three arguments.
 */
package org.mimerel.data.entities.wallets;

import java.io.Serializable;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.GemURI;

public class GemWallet extends Wallet implements Serializable {

    public GemWallet() {
        super(Currency.GEM);
    }

    @Override
    public String getQRUriString() {
        return GemURI.convertToGemzURI(getAddress(), null, null, null);
    }

}
