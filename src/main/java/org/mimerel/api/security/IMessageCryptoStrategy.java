/*
 * Contract for producing an IMessageCrypto from a passphrase, a seed and a server public key.
 */
package org.mimerel.api.security;

import org.mimerel.api.security.messageCrypto.IMessageCrypto;

public interface IMessageCryptoStrategy {
    IMessageCrypto create(String passphrase, byte[] seed, String serverPublicKey);
}
