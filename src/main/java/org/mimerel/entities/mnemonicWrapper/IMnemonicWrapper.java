/*
 * Contract for converting between mnemonic passphrases and seed bytes, where every result comes
 * back through a success-or-failure callback instead of a return value, so implementations may
 * finish asynchronously.
 */
package org.mimerel.entities.mnemonicWrapper;

import org.bitcoinj.wallet.DeterministicSeed;

public interface IMnemonicWrapper {
    public static interface GetRandomPassphraseCallback {
        /**
         * The seed may be null on success, and callers must handle that case.
         */
        void onSuccess(String passphrase, byte[] seed);

        void onFailure(String error);
    }

    public static interface EncodeCallback {
        void onSuccess(String passphrase);

        void onFailure(String error);
    }

    public static interface DecodeCallback {
        void onSuccess(byte[] seed);

        void onFailure(String error);
    }

    void getRandomPassphrase(GetRandomPassphraseCallback callback);

    void getSeedFromPassphrase(String passphrase, byte[] seed, DecodeCallback callback);

    void getPassphraseFromSeed(DeterministicSeed seed, EncodeCallback callback);
}
