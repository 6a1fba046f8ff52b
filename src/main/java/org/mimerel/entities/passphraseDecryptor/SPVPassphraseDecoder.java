/*
 * Asks the user for a PIN through a PinCodeDialog, checks it with the server, and then optionally
 * decrypts the wallet's passphrase, reporting each stage to a single callback. The dialog delegate
 * hashes the PIN with MD5 and sends the hash in a verify-PIN request. On success, the returned pin
 * token and the raw PIN are used for decryption. The dialog supplied by the DialogCenter is shown,
 * animated during the request, and dismissed only after the server accepts the PIN.
 */
package org.mimerel.entities.passphraseDecryptor;

import android.content.Context;
import android.widget.EditText;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.interfaces.IPassphraseDecoder;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.dialogs.DialogCenter;
import org.mimerel.ui.dialogs.PinCodeDialog;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;

public class SPVPassphraseDecoder implements IPassphraseDecoder {
    private static final String TAG = SPVPassphraseDecoder.class.getSimpleName();
    private final DialogCenter mDialogCenter;

    public SPVPassphraseDecoder(DialogCenter dialogCenter) {
        this.mDialogCenter = dialogCenter;
    }

    @Override
    public void decryptPassphraseUsingPin(final UserObject appUser, final Wallet wallet,
                                          final Context context,
                                          final DecryptPassphraseUsingPinCallback callback) {
        // Default entry point: it builds the standard confirm-by-PIN dialog and always asks for
        // decryption.
        PinCodeDialog pinCodeDialog = mDialogCenter.createDefaultConfirmByPinDialog(context, (String) null);
        decryptPassphraseUsingPin(appUser, wallet, pinCodeDialog, true, callback);
    }


    @Override
    public void decryptPassphraseUsingPin(final UserObject appUser, final Wallet wallet,
                                          final PinCodeDialog pinCodeDialog,
                                          final boolean isDecryptNeeded,
                                          final DecryptPassphraseUsingPinCallback callback) {
        // With a null callback nothing happens: no delegate is set and the dialog is not shown.
        if (callback != null) {
            pinCodeDialog.setDelegate(new PinCodeDialog.PinDialogDelegate() {
                @Override
                public void onPin(String pin, EditText editText) {
                    // A null or empty PIN fails at once without any request, and this branch does
                    // not dismiss the dialog.
                    if (null == pin || pin.isEmpty()) {
                        notifyDecryptionFailed(callback,
                                LocaleController.getString("GemsPinCodeIncorrect", R.string.GemsPinCodeIncorrect));
                    } else {
                        verifyPinByServer(appUser, pin, pinCodeDialog, isDecryptNeeded, callback, wallet);
                    }
                }
            }).show();
        }
    }

    private void verifyPinByServer(final UserObject appUser, final String pin, final PinCodeDialog pinCodeDialog, final boolean isDecryptNeeded, final DecryptPassphraseUsingPinCallback callback, final Wallet wallet) {
        // Only the hash goes to the server; the raw PIN is kept for the decryption step.
        final String pinHash = Utilities.MD5(pin);
        pinCodeDialog.animateProgress();

        GemRequest request = GetGems.requestFactory()
                .createVerifyPinRequest(appUser, pinHash);
        request.execute(new GemRequest.Callback<GemRequest.VerifyPin>() {
            @Override
            public void onSuccess(GemRequest.VerifyPin response) {
                // The dialog closes and onVerifyingPin fires before any decryption, so the
                // callback sees verification complete even if decryption then fails.
                pinCodeDialog.stopProgress(false);
                pinCodeDialog.dismiss();
                callback.onVerifyingPin();

                String pinToken = response.getPinToken();
                if (isDecryptNeeded) {
                    wallet.decryptPassphraseUsingKey(pinToken, pin, new Wallet.DecryptPasspraseCallback() {
                        @Override
                        public void onDecryptPassphraseSuccess(String passphrase, byte[] seed, String id) {
                            callback.onDecryptSuccess(passphrase, seed, pinHash, id);
                        }

                        @Override
                        public void onDecryptPassphraseFailure(String error) {
                            LoggerImpl.error(TAG, error);
                            // The failure text is the localized message, then a dash, then the
                            // wallet error, as in "<message> - <error>".
                            notifyDecryptionFailed(callback,
                                    String.format("%s - %s",
                                            LocaleController.getString("CouldNotDecryptPassphrase", org.mimerel.getgems.R.string.CouldNotDecryptPassphrase),
                                            error));
                        }
                    });
                } else {
                    // Without decryption, the callback gets a null passphrase and a null seed, and
                    // the id is the token and PIN concatenated; for example, token "ab" and PIN
                    // "1234" give "ab1234".
                    callback.onDecryptSuccess(null, null, pinHash, pinToken + pin);
                }
            }

            @Override
            public void onFailure(GemRequest.VerifyPin response) {
                pinCodeDialog.stopProgress(true);
                LoggerImpl.error(TAG, response.getError());
                // On a hash mismatch the failure is shown in the dialog, which stays open with its
                // delegate still set, so the user may enter another PIN; only other errors reach
                // the callback.
                if ("USER_PINHASH_MISMATCH".equals(response.getError())) {
                    pinCodeDialog.alertVerifyFailed();
                } else {
                    notifyDecryptionFailed(callback, response.getError());
                }
            }
        });
    }

    private void notifyDecryptionFailed(DecryptPassphraseUsingPinCallback callback, String error) {
        if (callback != null) {
            callback.onDecryptFailure(error);
        }
    }
}
