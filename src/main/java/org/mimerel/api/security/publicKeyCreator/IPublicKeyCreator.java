/*
 * Contract that turns a passphrase and seed bytes into a public key string, reported through an
 * onSuccess or onError callback.
 */
package org.mimerel.api.security.publicKeyCreator;

public interface IPublicKeyCreator {

    void create(String passphrase, byte[] seedValue, Callback callback);

    interface Callback {
        void onSuccess(String publicKey);
        void onError(String message);
    }
}
