/*
 * Encrypts and decrypts messages through JsCryptoBridge using a private key derived from the
 * passphrase and seed by an IPrivateKeyCreator. Both encrypt and decrypt first call getPrivateKey,
 * which derives the key once and caches it in mPrivateKey, then pass that key and the server
 * public key to the bridge. Results flow back through the caller's callback: bridge success is
 * forwarded unchanged, while a failure at either stage reaches onFailure, and bridge errors are
 * also logged.
 */
package org.mimerel.api.security.messageCrypto;

import org.mimerel.api.security.privateKeyCreator.IPrivateKeyCreator;
import org.mimerel.entities.jsBridge.JsCryptoBridge;
import org.mimerel.util.LoggerImpl;

public class StandardMessageCrypto implements IMessageCrypto {
    private final String mPassphrase;
    private final byte[] mSeed;
    private final String mServerPublicKey;
    private final JsCryptoBridge mCryptBridge;
    private final IPrivateKeyCreator mIPrivateKeyCreator;
    private static final String TAG = StandardMessageCrypto.class.getSimpleName();
    /**
     * Derived private key, null until the first successful derivation; after that it is reused by
     * every encrypt and decrypt on this instance.
     */
    private String mPrivateKey;

    public StandardMessageCrypto(JsCryptoBridge bridge, IPrivateKeyCreator privateKeyCreator, String passphrase, byte[] seed, String gemsServerPublicKey) {
        super();
        mPassphrase = passphrase;
        mIPrivateKeyCreator = privateKeyCreator;
        mServerPublicKey = gemsServerPublicKey;
        mCryptBridge = bridge;
        mSeed = seed;
    }

    @Override
    public void encrypt(final String clearText, final EncryptMessageCallback callback) {
        LoggerImpl.debug(TAG, "ENCRYPT");
        // The key is resolved first; the bridge is asked to encrypt with that key and the server
        // public key only once resolution succeeds.
        getPrivateKey(new GetPrivateKeyCallback() {
            @Override
            public void onSuccess(String pk) {
                mCryptBridge.encryptMessage(clearText, pk, mServerPublicKey, new JsCryptoBridge.EncryptMessageCallback() {
                    @Override
                    public void onSuccess(String cipherText) {
                        callback.onSuccess(cipherText);
                    }

                    @Override
                    public void onFailure(String error) {
                        // Bridge failures are logged before being passed on; key-derivation
                        // failures below are forwarded without logging.
                        LoggerImpl.info(TAG, "error ciphering Data." + error);
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    @Override
    public void decrypt(final String cipherText, final DecryptMessageCallback callback) {
        LoggerImpl.debug(TAG, "DECRYPT");
        // Mirrors encrypt: resolve the key, then decrypt through the bridge and forward the
        // outcome to the caller's callback.
        getPrivateKey(new GetPrivateKeyCallback() {
            @Override
            public void onSuccess(String pk) {
                mCryptBridge.decryptMessage(cipherText, pk, mServerPublicKey, new JsCryptoBridge.DecryptMessageCallback() {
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

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Returns the cached private key, or derives it from the passphrase and seed and caches it.
     */
    private void getPrivateKey(GetPrivateKeyCallback callback) {
        // A cached key is delivered immediately on the calling thread, without contacting the key
        // creator.
        if (mPrivateKey != null) {
            callback.onSuccess(mPrivateKey);
        } else {
            mIPrivateKeyCreator.getPrivateKey(mPassphrase, mSeed, new IPrivateKeyCreator.GetPrivateKeyCallback() {
                @Override
                public void onSuccess(String result) {
                    // Stored before the callback runs, so work started from that callback already
                    // sees the cache; a failure leaves the field null and the next call tries
                    // derivation again.
                    mPrivateKey = result;
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(String result) {
                    callback.onFailure(result);
                }
            });
        }
    }

    interface GetPrivateKeyCallback {
        void onSuccess(String pk);

        void onFailure(String error);
    }
}
