/*
 * Wraps the crypto page's operations in typed callbacks. Each method asks GemsJsApiManager to run
 * one call on this bridge, reads the result field of the JSON reply, and reports it through
 * onSuccess or onFailure. Message bodies go through Base58: the input bytes are encoded before
 * encryption and the decrypted result is decoded back into a string. If the callback is null, the
 * reply is ignored.
 */
package org.mimerel.entities.jsBridge;

import android.content.Context;

import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Base58;
import org.mimerel.api.GemsJsApiManager;
import org.mimerel.api.IGemsApiResponse;
import org.json.JSONObject;

public class JsCryptoBridge extends JsBridge {
    /**
     * Callback pairs used by the methods below. onFailure receives either the manager's error text
     * or a fixed local message when the result is unusable.
     */
    public interface GetPublicKeyCallback {
        void onSuccess(String publicKeyBase58);
        void onFailure(String s);
    }

    public interface EncryptMessageCallback {
        void onSuccess(String cipherText);
        void onFailure(String s);
    }

    public interface DecryptMessageCallback {
        void onSuccess(String clearTextHex);
        void onFailure(String s);
    }

    public interface SeedFromPassphraseCallback {
        void onSuccess(String seedAsHex);
        void onFailure(String s);
    }

    public interface PassphraseFromSeedCallback {
        void onSuccess(String passphrase);
        void onFailure(String s);
    }

    public interface GetRandomPassphraseCallback {
        void onSuccess(String passphrase);
        void onFailure(String s);
    }

    public JsCryptoBridge (Context context) {
        // Loads the page from the app's bundled assets; the CRYPTO name appears in log tags as
        // JsBridge.CRYPTO.
        super(context, "CRYPTO", "file:///android_asset/wallet-crypto/local-crypt.html");
    }

    public void getPublicKeyFromPassphrase(String senderPassphrase, final GetPublicKeyCallback callback) {
        GemsJsApiManager.getInstance().getPublicKeyFromPassphrase(this, senderPassphrase, new IGemsApiResponse.Success() {
            @Override
            public void success(JSONObject response) {
                // optString returns an empty string when the key is missing, so the emptiness
                // check catches an absent result as well.
                String publicKey = response.optString("result");
                if (callback != null) {
                    if (publicKey != null && !publicKey.isEmpty()) {
                        callback.onSuccess(publicKey);
                    } else {
                        callback.onFailure("Invalid getPublicKeyFromPassphrase result");
                    }
                }
            }
        }, new IGemsApiResponse.Failure() {
            @Override
            public void fail(String s, JSONObject response) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }

    public void encryptMessage(String clearTextHex, final String senderPassphrase, final String recipientPublicKeyBase58, final EncryptMessageCallback callback) {
        // clearTextHex is turned into bytes with the platform default charset and then
        // Base58-encoded, e.g. "hi" → bytes 0x68 0x69 → 26729 → base-58 digits 7, 54, 49 → "8wr".
        GemsJsApiManager.getInstance().encryptMessage(this, Base58.encode(clearTextHex.getBytes()), senderPassphrase, recipientPublicKeyBase58, new IGemsApiResponse.Success() {
            @Override
            public void success(JSONObject response) {
                // An empty result is reported as a failure even though the manager took the
                // success path.
                String cipherText = response.optString("result");
                if (callback != null) {
                    if (cipherText != null && !cipherText.isEmpty()) {
                        callback.onSuccess(cipherText);
                    } else {
                        callback.onFailure("Invalid encryptMessage result");
                    }
                }
            }
        }, new IGemsApiResponse.Failure() {
            @Override
            public void fail(String s, JSONObject response) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }

    public void decryptMessage(String cipherText, String recipientPassphrase, String senderPublicKeyBase58, final DecryptMessageCallback callback) {
        GemsJsApiManager.getInstance().decryptMessage(this, cipherText, recipientPassphrase, senderPublicKeyBase58, new IGemsApiResponse.Success() {
            @Override
            public void success(JSONObject response) {
                String clearTextHex = response.optString("result");
                if (callback != null) {
                    if (clearTextHex != null && !clearTextHex.isEmpty()) {
                        try {
                            // Reverses the encoding used by encryptMessage: Base58 text back to
                            // bytes, then to a string in the default charset; e.g. "8wr" decodes
                            // to "hi".
                            String clearText = new String(Base58.decode(clearTextHex));
                            callback.onSuccess(clearText);
                        } catch (AddressFormatException e) {
                            callback.onFailure("Invalid decryptMessage result");
                        }
                    } else {
                        callback.onFailure("Invalid decryptMessage result");
                    }
                }
            }
        }, new IGemsApiResponse.Failure() {
            @Override
            public void fail(String s, JSONObject response) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }

    public void getRandomPassphrase(final GetRandomPassphraseCallback callback) {
        GemsJsApiManager.getInstance().getRandomPassphrase(this, new IGemsApiResponse.Success() {
            @Override
            public void success(JSONObject response) {
                // Unlike the methods above, this passes an empty or missing result to onSuccess as
                // an empty string.
                String passphrase = response.optString("result");
                if (callback != null) {
                    callback.onSuccess(passphrase);
                }
            }
        }, new IGemsApiResponse.Failure() {
            @Override
            public void fail(String s, JSONObject response) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }

    public void getSeedFromPassphrase(String passphrase, final SeedFromPassphraseCallback callback) {
        GemsJsApiManager.getInstance().getSeedFromPassphrase(this, passphrase, new IGemsApiResponse.Success() {
            @Override
            public void success(JSONObject response) {
                // The seed text is passed on unchanged; if the reply has no result field it
                // arrives as an empty string.
                String seed = response.optString("result");
                if (callback != null) {
                    callback.onSuccess(seed);
                }
            }
        }, new IGemsApiResponse.Failure() {
            @Override
            public void fail(String s, JSONObject response) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }

    public void getPassphraseFromSeed(String seed, final PassphraseFromSeedCallback callback) {
        GemsJsApiManager.getInstance().getPassphraseFromSeed(this, seed, new IGemsApiResponse.Success() {
            @Override
            public void success(JSONObject response) {
                // An empty result also reaches onSuccess here, so the caller has to check for an
                // empty passphrase.
                String passphrase = response.optString("result");
                if (callback != null) {
                    callback.onSuccess(passphrase);
                }
            }
        }, new IGemsApiResponse.Failure() {
            @Override
            public void fail(String s, JSONObject response) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }
}
