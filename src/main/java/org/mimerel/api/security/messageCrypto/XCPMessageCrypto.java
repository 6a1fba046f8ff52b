/*
 * Encrypts and decrypts messages through JsCryptoBridge using the passphrase itself as the key
 * argument, with no derivation step, no seed and no caching. Each call goes straight to the
 * bridge; success is forwarded unchanged, and failures are logged at info level before being
 * passed to the caller's callback.
 */
package org.mimerel.api.security.messageCrypto;

import org.mimerel.entities.jsBridge.JsCryptoBridge;
import org.mimerel.util.LoggerImpl;

public class XCPMessageCrypto implements IMessageCrypto {
    private final String mPassphrase;
    private final String mServerPublicKey;
    private final JsCryptoBridge mCryptBridge;
    private static final String TAG = XCPMessageCrypto.class.getSimpleName();

    public XCPMessageCrypto(JsCryptoBridge bridge, String passphrase, String gemsServerPublicKey) {
        super();
        mPassphrase = passphrase;
        mServerPublicKey = gemsServerPublicKey;
        mCryptBridge = bridge;
    }

    @Override
    public void encrypt(final String clearText, final EncryptMessageCallback callback) {
        // mPassphrase occupies the same argument position where StandardMessageCrypto passes its
        // derived private key.
        mCryptBridge.encryptMessage(clearText, mPassphrase, mServerPublicKey, new JsCryptoBridge.EncryptMessageCallback() {
            @Override
            public void onSuccess(String cipherText) {
                callback.onSuccess(cipherText);
            }

            @Override
            public void onFailure(String error) {
                LoggerImpl.info(TAG, "error ciphering Data." + error);
                callback.onFailure(error);
            }
        });


    }

    @Override
    public void decrypt(final String cipherText, final DecryptMessageCallback callback) {
        // Decryption uses the same passphrase and server public key as encrypt, so both directions
        // work with the same key material.
        mCryptBridge.decryptMessage(cipherText, mPassphrase, mServerPublicKey, new JsCryptoBridge.DecryptMessageCallback() {
            @Override
            public void onSuccess(String clearText) {
                callback.onSuccess(clearText);
            }

            @Override
            public void onFailure(String error) {
                LoggerImpl.info(TAG, "error deciphering Data." + error);
                callback.onFailure(error);
            }
        });

    }
}
