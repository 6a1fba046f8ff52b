/*
 * Implements the mnemonic contract locally with bitcoinj's DeterministicSeed and keeps no state
 * between calls. Random generation and passphrase-to-seed derivation run in an AsyncTask, so the
 * work happens off the main thread and the callbacks fire from onPostExecute on the main thread.
 * Passphrase-from-seed, and the case where a seed is already supplied, answer synchronously on the
 * caller's thread. Mnemonic words are joined with single spaces and split on single spaces, so a
 * passphrase produced here splits back into the same word list.
 */
package org.mimerel.entities.mnemonicWrapper;

import android.os.AsyncTask;

import com.google.common.base.Joiner;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import org.bitcoinj.wallet.DeterministicSeed;
import org.mimerel.util.LoggerImpl;

public class StandardMnemonicWrapper implements IMnemonicWrapper {

    private static final String TAG = StandardMnemonicWrapper.class.getSimpleName();

    public StandardMnemonicWrapper() {
    }

    @Override
    public void getRandomPassphrase(final GetRandomPassphraseCallback callback) {
        LoggerImpl.info(TAG, "Get Random Passphrase");
        new AsyncTask<Void, Void, DeterministicSeed>() {
            @Override
            protected DeterministicSeed doInBackground(Void... voids) {
                // Under BIP39, 128 bits of entropy give a 12-word mnemonic (128 + 4 checksum bits
                // = 132 = 12 × 11). The empty string is the BIP39 passphrase used when the seed
                // bytes are derived.
                return new DeterministicSeed(new SecureRandom(), 128, "", System.currentTimeMillis());
            }

            @Override
            protected void onPostExecute(DeterministicSeed deterministicSeed) {
                String passphrase = null;
                byte[] seed = null;
                List<String> mnemonicCode = deterministicSeed.getMnemonicCode();
                if (mnemonicCode != null) {
                    passphrase = Joiner.on(" ").skipNulls().join(mnemonicCode);
                    seed = deterministicSeed.getSeedBytes();
                }
                // Both values must be set for success; a null word list leaves both null and
                // reports failure.
                if (passphrase == null || seed == null) {
                    callback.onFailure("GENERATE_RANDOM_PASSPHRASE_FAIL");
                } else {
                    callback.onSuccess(passphrase, seed);
                }
            }
        }.execute();
    }

    @Override
    public void getSeedFromPassphrase(final String passphrase, byte[] seed, final DecodeCallback callback) {
        LoggerImpl.info(TAG, "Get Seed From Passphrase");
        // A caller-supplied seed is returned as is, synchronously, without being checked against
        // the passphrase.
        if (seed != null) {
            callback.onSuccess(seed);
        } else {
            LoggerImpl.info(TAG, "calculating Seed");
            new AsyncTask<Void, Void, DeterministicSeed>() {
                @Override
                protected DeterministicSeed doInBackground(Void... voids) {
                    DeterministicSeed ds = null;
                    // A null passphrase yields a null seed, which onPostExecute reports as a
                    // failure.
                    if (passphrase != null)
                        ds = new DeterministicSeed(Arrays.asList(passphrase.split(" ")), null, "", System.currentTimeMillis());

                    return ds;
                }

                @Override
                protected void onPostExecute(DeterministicSeed s) {
                    if (s != null)
                        callback.onSuccess(s.getSeedBytes());
                    else
                        callback.onFailure("SEED_FROM_PASSPHRASE_ERROR");
                }
            }.execute();
        }

    }

    @Override
    public void getPassphraseFromSeed(DeterministicSeed seed, EncodeCallback callback) {
        LoggerImpl.info(TAG, "Get Passphrase From Seed");
        List<String> mnemonicCode = seed.getMnemonicCode();
        if (mnemonicCode != null) {
            String passphrase = Joiner.on(" ").skipNulls().join(mnemonicCode);
            callback.onSuccess(passphrase);
        } else {
            callback.onFailure("PASSPHRASE_FROM_SEED_FAIL");
        }
    }

}
