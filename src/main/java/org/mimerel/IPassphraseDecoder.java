/*
 * Extends transaction authorization with PIN-based passphrase decryption for a receiver and a
 * wallet, started either from a Context or from an existing authorize dialog. Results come back
 * through the callback: onVerifyingPin while the PIN is checked, then either the decrypted
 * passphrase together with the encrypted password, IV and salt, or an error string.
 */
package org.mimerel;

import android.content.Context;

import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizeDialog;
import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizer;
import org.mimerel.util.adapters.UserObject;

public interface IPassphraseDecoder extends ITransactionAuthorizer {

    void decryptPassphraseUsingPin(UserObject receiver, Wallet wallet, Context context, DecryptPassphraseUsingPinCallback callback);
    void decryptPassphraseUsingPin(UserObject receiver, Wallet wallet, ITransactionAuthorizeDialog dialog, boolean isUserInputAmount, DecryptPassphraseUsingPinCallback callback);

    interface DecryptPassphraseUsingPinCallback {
        void onDecryptSuccess(String encryptedPassword, byte[] iv, String passphrase, String salt);
        void onDecryptFailure(String error);
        void onVerifyingPin();
    }
}
