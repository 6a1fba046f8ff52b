/*
 * Implements the mnemonic contract by forwarding every operation to a JsCryptoBridge given at
 * construction, and adapts the bridge's string results to the interface's callbacks. Seeds cross
 * the bridge as hex strings: outgoing seed bytes are hex-encoded and incoming seed hex is decoded
 * to bytes. The two conversion calls are first handed to AndroidUtilities.runOnUIThread, so the
 * bridge is invoked on the UI thread.
 */
package org.mimerel.entities.mnemonicWrapper;

import org.bitcoinj.wallet.DeterministicSeed;
import org.mimerel.entities.jsBridge.JsCryptoBridge;
import org.mimerel.util.LoggerImpl;
import org.spongycastle.util.encoders.Hex;
import org.telegram.android.AndroidUtilities;

public class XCPMnemonicWrapper implements IMnemonicWrapper {

    private static final String TAG = XCPMnemonicWrapper.class.getSimpleName();

    private JsCryptoBridge mCryptBridge;

    public XCPMnemonicWrapper(JsCryptoBridge cryptoBridge) {
        this.mCryptBridge = cryptoBridge;
    }

    @Override
    public void getRandomPassphrase(final GetRandomPassphraseCallback callback) {
        mCryptBridge.getRandomPassphrase(new JsCryptoBridge.GetRandomPassphraseCallback() {
            @Override
            public void onSuccess(String passphrase) {
                // Unlike the other two methods, this one tolerates a null callback.
                if (callback != null) {
                    // The bridge yields only a passphrase, so the seed argument here is always
                    // null; callers must obtain seed bytes separately, for example through
                    // getSeedFromPassphrase.
                    callback.onSuccess(passphrase, null);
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

    @Override
    public void getSeedFromPassphrase(final String passphrase, byte[] seed, final DecodeCallback callback) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LoggerImpl.info(TAG, "getSeedFromPassphrase");
                mCryptBridge.getSeedFromPassphrase(passphrase,
                        new JsCryptoBridge.SeedFromPassphraseCallback() {
                            @Override
                            public void onSuccess(String seed) {
                                // The bridge returns the seed as hex; for example, "0aff" decodes
                                // to the two bytes 0x0A and 0xFF.
                                callback.onSuccess(Hex.decode(seed));
                            }

                            @Override
                            public void onFailure(String error) {
                                callback.onFailure(error);
                            }
                        });

            }
        });

    }

    @Override
    public void getPassphraseFromSeed(final DeterministicSeed seed, final EncodeCallback callback) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LoggerImpl.info(TAG, "getPassphraseFromSeed");
                // Seed bytes are hex-encoded for the bridge, so the seed must be non-null and hold
                // its seed bytes by the time this runnable runs.
                mCryptBridge.getPassphraseFromSeed(Hex.toHexString(seed.getSeedBytes()),
                        new JsCryptoBridge.PassphraseFromSeedCallback() {
                            @Override
                            public void onSuccess(String passphrase) {
                                callback.onSuccess(passphrase);
                            }

                            @Override
                            public void onFailure(String error) {
                                callback.onFailure(error);
                            }
                        });

            }
        });
    }

}
