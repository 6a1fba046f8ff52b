/*
 * Reports the outcome of a destination's send, passing back the transaction whose state and error
 * message describe it.
 */
package org.mimerel.getgems.entities.transactions;

interface OnSendAssetCallback {
    void onSendAssetFailure(Transaction transaction);

    void onSendAssetSuccess(Transaction transaction);
}
