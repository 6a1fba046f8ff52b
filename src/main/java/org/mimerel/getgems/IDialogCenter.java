/*
 * Factory for PIN dialogs that confirm a transaction, either in a default layout or in an
 * image-group layout.
 */
package org.mimerel.getgems;

import android.content.Context;

import org.mimerel.getgems.entities.transactions.Transaction;

public interface IDialogCenter {
    public IPinCodeDialog createDefaultConfirmByPinDialog(Context context, Transaction transaction);

    public IPinCodeDialog createImageGroupConfirmByPinDialog(Context context, Transaction transaction);
}
