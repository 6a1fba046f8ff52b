/*
 * Handles the result of decrypting the passphrase with a PIN and drives a transaction from there.
 * On success it stores the decrypted credentials on the transaction, calls prepare, and hands the
 * transaction to its destination's send. The callback given to send turns send outcomes into
 * TransactionCallback reports. Every report is skipped when the caller's callback is null.
 */
package org.mimerel.getgems.entities.transactions;

import android.content.Context;

import org.mimerel.getgems.IPassphraseDecoder;
import org.mimerel.getgems.R;

class Transaction$1 implements IPassphraseDecoder.DecryptPassphraseUsingPinCallback {

    final Transaction transaction;
    final Transaction.TransactionCallback callback;
    final Context context;

    Transaction$1(final Transaction transaction, final Transaction.TransactionCallback callback, final Context context) {
        this.transaction = transaction;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onDecryptSuccess(final String passphrase, final byte[] seed, final String pinHash, final String password) {
        // The credentials are set first, so the transaction already holds them when prepare and
        // the destination's send run on it below.
        this.transaction.setPassphrase(passphrase);
        this.transaction.setSeed(seed);
        this.transaction.setPinHash(pinHash);
        this.transaction.setPassword(password);
        final Transaction.OnSendAssetCallback onSendAssetCallback = new Transaction.OnSendAssetCallback() {
            @Override
            public void onSendAssetFailure(final Transaction transaction) {
                if (Transaction$1.this.callback != null) {
                    // The message comes from the transaction's error message. The destinations set
                    // that message only for some failure codes.
                    Transaction$1.this.callback.onTransactionFailure(transaction, transaction.getErrorMessage());
                }
            }

            @Override
            public void onSendAssetSuccess(final Transaction transaction) {
                // The state is marked done before the listener is told, so onTransactionSuccess
                // already sees the final state.
                transaction.setState("STATE_DONE");
                if (Transaction$1.this.callback != null) {
                    Transaction$1.this.callback.onTransactionSuccess(transaction);
                }
            }
        };
        this.transaction.prepare();
        this.transaction.getDestination().send(this.transaction, onSendAssetCallback);
    }

    @Override
    public void onVerifyingPin() {
        if (this.callback != null) {
            this.callback.onTransactionStarted(this.transaction);
        }
    }

    @Override
    public void onDecryptFailure(String error) {
        // Only the PIN-hash-mismatch code is replaced with a localized message; any other error
        // string is passed on unchanged.
        switch (error) {
            case "USER_PINHASH_MISMATCH": {
                error = this.context.getString(R.string.GemsPinCodeIncorrect);
                break;
            }
        }
        // Every decrypt failure gets the invalid-PIN state, whatever its error code.
        this.transaction.setState("STATE_FAILED_INVALID_PIN_CODE");

        if (this.callback != null) {
            this.callback.onTransactionFailure(this.transaction, error);
        }
    }
}
