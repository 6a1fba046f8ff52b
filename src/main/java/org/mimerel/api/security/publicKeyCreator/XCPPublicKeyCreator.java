/*
 * Obtains a public key by handing the passphrase to the JavaScript crypto bridge and relaying its
 * answer, with bridge failures mapped to onError. The seedValue argument is not passed on, so only
 * the passphrase shapes the result.
 */
package org.mimerel.api.security.publicKeyCreator;

import org.mimerel.entities.jsBridge.JsCryptoBridge;

/**
 * Create public key from passphrase through the JS crypto bridge
 */
public class XCPPublicKeyCreator implements IPublicKeyCreator{

    private JsCryptoBridge mCryptBridge;
    public XCPPublicKeyCreator(JsCryptoBridge cryptoBridge){
        this.mCryptBridge = cryptoBridge;
    }

    @Override
    public void create(String passphrase, byte[] seedValue, final Callback callback) {
        mCryptBridge.getPublicKeyFromPassphrase(passphrase, new JsCryptoBridge.GetPublicKeyCallback() {
            @Override
            public void onSuccess(String value) {
                // A null callback silently drops the bridge's result.
                if(callback != null){
                    callback.onSuccess(value);
                }
            }

            @Override
            public void onFailure(String error) {
                if(callback != null){
                    callback.onError(error);
                }
            }
        });
    }
}
