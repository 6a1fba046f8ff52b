/*
 * Unchecked exception carrying another throwable as its cause.
 */
package org.galrotor;

public class PayKeyFlowException extends RuntimeException {
    public PayKeyFlowException(Throwable t) {
        super(t);
    }
}
