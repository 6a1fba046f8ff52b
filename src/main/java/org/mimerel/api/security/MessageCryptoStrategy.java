/*
 * Produces StandardMessageCrypto instances that share the one JsCryptoBridge and the one
 * private-key creator supplied at construction.
 */
package org.mimerel.api.security;

import org.mimerel.api.security.messageCrypto.IMessageCrypto;
import org.mimerel.api.security.messageCrypto.StandardMessageCrypto;
import org.mimerel.api.security.privateKeyCreator.IPrivateKeyCreator;
import org.mimerel.entities.jsBridge.JsCryptoBridge;

public class MessageCryptoStrategy implements IMessageCryptoStrategy {
    private JsCryptoBridge mJsBridge;
    private final IPrivateKeyCreator mIPrivateKeyCreator;

    public MessageCryptoStrategy(IPrivateKeyCreator privateKeyCreator, JsCryptoBridge jsBridge) {
        mJsBridge = jsBridge;
        mIPrivateKeyCreator = privateKeyCreator;
    }

    @Override
    public IMessageCrypto create(String passphrase, byte[] seed, String gemsServerPublicKey) {
        // Each call returns a new object, so a private key cached inside it lives only as long as
        // that returned instance.
        return new StandardMessageCrypto(mJsBridge, mIPrivateKeyCreator, passphrase, seed, gemsServerPublicKey);
    }
}
