/*
 * Reports PIN verification progress, then either the decrypted wallet secrets or an error message.
 */
package org.mimerel.getgems;

public interface DecryptPassphraseUsingPinCallback {
    void onVerifyingPin();

    void onDecryptSuccess(String mnemonic, byte[] entropy, String addr, String privateKey);

    void onDecryptFailure(String errorMessage);
}
