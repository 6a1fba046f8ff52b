/*
 * Produces a private key in encoded string form from a passphrase and seed bytes. The mnemonic
 * wrapper first decodes them into a seed. Only inside its success callback is that seed passed to
 * KeyDerivation.derive and the resulting key encoded for SPVIntentService's network parameters.
 * The result therefore always arrives through the callback, never as a return value.
 */
package org.mimerel.api.security.privateKeyCreator;

import org.bitcoinj.crypto.DeterministicKey;
import org.mimerel.entities.mnemonicWrapper.IMnemonicWrapper;
import org.mimerel.services.SPVIntentService;
import org.mimerel.util.KeyDerivation;
import org.mimerel.util.LoggerImpl;

/**
 * Encapsulate private key derivation from passphrase
 */
public class StandardPrivateKeyCreator implements IPrivateKeyCreator {
    private static final String TAG = StandardPrivateKeyCreator.class.getSimpleName();
    private IMnemonicWrapper mIMnemonicWrapper;

    public  StandardPrivateKeyCreator(IMnemonicWrapper mnemonicWrapper){
        mIMnemonicWrapper = mnemonicWrapper;
    }

    @Override
    public void getPrivateKey(final String passphrase, byte[] seedValue, final GetPrivateKeyCallback callback) {
        LoggerImpl.info(TAG, "Get PRIVATE Key");

        mIMnemonicWrapper.getSeedFromPassphrase(passphrase, seedValue, new IMnemonicWrapper.DecodeCallback() {
            @Override
            public void onSuccess(byte[] seed) {
                LoggerImpl.info(TAG, "Got Seed");
                DeterministicKey key = KeyDerivation.derive(seed);
                LoggerImpl.info(TAG, "Derived Key");
                // getPrivateKeyEncoded yields bitcoinj's dumped-key form, and toString renders it
                // as the Base58 import string for that network.
                String privKey = key.getPrivateKeyEncoded(SPVIntentService.NETWORK_PARAMETERS).toString();

                // A null callback is allowed; the derived key is then discarded.
                if (callback != null) {
                    callback.onSuccess(privKey);
                }
            }

            @Override
            public void onFailure(String error) {
              if (callback != null) {
                        callback.onFailure(error);
              }
            }

        });
    }
}
