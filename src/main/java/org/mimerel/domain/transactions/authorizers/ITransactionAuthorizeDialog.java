/*
 * Handle an authorizer uses to show its dialog and dismiss it.
 */
package org.mimerel.domain.transactions.authorizers;

public interface ITransactionAuthorizeDialog {
    void show();
    void dismiss();

}
