/*
 * A GEM wallet whose QR text is a GemURI built from its address with the other three arguments
 * null; it also holds a client public key, null until set and not saved to preferences.
 */
package org.mimerel.entities.wallets;

import android.content.Context;

import java.io.Serializable;

import org.mimerel.entities.GemURI;
import org.mimerel.getgems.entities.Currency;

public class GemWallet extends Wallet implements Serializable {

    private String clientPublicKey;

    public GemWallet(Context context) {
        super(context, Currency.GEM);
    }

    @Override
    public String getQRUriString() {
        return GemURI.convertToGemzURI(getAddress(), null, null, null);
    }

    public void setClientPublicKey(String publicKey) {
        clientPublicKey = publicKey;
    }

    public String getClientPublicKey() {
        return clientPublicKey;
    }
}
