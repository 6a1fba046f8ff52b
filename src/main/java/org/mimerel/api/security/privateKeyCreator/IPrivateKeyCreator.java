/*
 * Contract that turns a passphrase and seed bytes into a private key string, reported through a
 * success-or-failure callback.
 */
package org.mimerel.api.security.privateKeyCreator;

public interface IPrivateKeyCreator {

    void getPrivateKey(String passphrase, byte[] seedValue, GetPrivateKeyCallback callback);

    interface GetPrivateKeyCallback {
        void onSuccess(String value);
        void onFailure(String error);
    }
}
