/*
 * Callback telling the caller whether an operation finished successfully.
 */
package org.galrotor.interfaces;

public interface CompletionCallback {
    void onCompletion(boolean isSuccess);
}
