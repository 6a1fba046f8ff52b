/*
 * Gem-currency wallet whose QR string is the stored address wrapped in a gemz URI with no extra
 * fields. It also carries a client public key that lives only in its field: it is not written to
 * shared preferences and is not cleared by logOut.
 */
package org.mimerel.getgems.entities.wallet;

import android.content.Context;

import java.io.Serializable;

import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.GemURI;

public class GemWallet extends Wallet implements Serializable {
    private String clientPublicKey;

    public GemWallet(Context context){
        super(context, Currency.GEM);
    }

    @Override
    public String getQRUriString() {
        return GemURI.convertToGemzURI(getAddress(), null, null, null);
    }

    public void setClientPublicKey(String clientPublicKey){
        this.clientPublicKey = clientPublicKey;
    }

    public String getClientPublicKey(){
        return clientPublicKey;
    }
}
