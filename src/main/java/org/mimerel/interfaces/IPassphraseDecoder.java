/*
 * Declares the contract for decrypting a wallet passphrase with a PIN. Results come back through
 * the nested callback: a success with the PIN and key material, a failure reason, or a notice that
 * the PIN is being checked.
 */
package org.mimerel.interfaces;

import android.content.Context;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.ui.dialogs.PinCodeDialog;

public interface IPassphraseDecoder {
    interface DecryptPassphraseUsingPinCallback {
        void onDecryptSuccess(String pin, byte[] publicKey, String publicKeyUUID, String secretKey);
        void onDecryptFailure(String reason);
        void onVerifyingPin();
    }

    void decryptPassphraseUsingPin(UserObject userObject, Wallet wallet, Context context, DecryptPassphraseUsingPinCallback callback);
    /**
     * This variant takes an existing PinCodeDialog and a logo flag instead of a Context.
     */
    void decryptPassphraseUsingPin(UserObject userObject, Wallet wallet, PinCodeDialog pinCodeDialog, boolean showLogo, DecryptPassphraseUsingPinCallback callback);
}
