/*
 * Asynchronous encryption contract: each call returns nothing directly and reports either the
 * resulting text or an error string through its callback.
 */
package org.mimerel.api.security.messageCrypto;

public interface IMessageCrypto {
    void encrypt(String clearText, EncryptMessageCallback callback);
    void decrypt(String cipherText, DecryptMessageCallback callback);

    interface EncryptMessageCallback {
        void onSuccess(String cipherText);
        void onFailure(String error);
    }

    interface DecryptMessageCallback {
        void onSuccess(String cleartext);
        void onFailure(String error);
    }
}
