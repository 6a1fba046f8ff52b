/*
 * Callback invoked to signal that the transaction was aborted.
 */
package org.galrotor.interfaces;

public interface StripAbortDelegate {
    void onTransactionAbort();
}
