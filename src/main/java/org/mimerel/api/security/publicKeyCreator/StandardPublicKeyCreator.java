/*
 * Produces a hex-encoded public key from a passphrase and seed bytes. The mnemonic wrapper decodes
 * them into a seed. Its success callback derives the key with KeyDerivation.derive, the same call
 * the private key creator uses, and then hands on the hex string. Wrapper failures are passed to
 * onError unchanged.
 */
package org.mimerel.api.security.publicKeyCreator;

import org.bitcoinj.crypto.DeterministicKey;
import org.mimerel.entities.mnemonicWrapper.IMnemonicWrapper;
import org.mimerel.util.KeyDerivation;
import org.mimerel.util.LoggerImpl;
import org.spongycastle.util.encoders.Hex;

/**
 * Encapsulate public key derivation from passphrase
 */
public class StandardPublicKeyCreator implements IPublicKeyCreator {
    private static final String TAG = StandardPublicKeyCreator.class.getSimpleName();
    private final IMnemonicWrapper mMnemonicWrapper;

    public StandardPublicKeyCreator(IMnemonicWrapper mnemonicWrapper) {
        super();
        mMnemonicWrapper = mnemonicWrapper;
    }

    @Override
    public void create(final String passphrase, byte[] seedValue, final Callback callback) {
        LoggerImpl.info(TAG, "Get PUBLIC Key");
        mMnemonicWrapper.getSeedFromPassphrase(passphrase, seedValue, new IMnemonicWrapper.DecodeCallback() {
            @Override
            public void onSuccess(byte[] seed) {
                DeterministicKey encryptionKey = KeyDerivation.derive(seed);
                // Each public key byte becomes two lowercase hex characters, so for example a
                // 33-byte key gives a 66-character string.
                String pubKey = Hex.toHexString(encryptionKey.getPubKey());

                LoggerImpl.debug(TAG, "Key '%s'", pubKey);
                // With a null callback the result is only logged.
                if (callback != null) {
                    callback.onSuccess(pubKey);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        });
    }

}
