/*
 * Creates one process-wide holder on first use. It wires the transaction processor factory to a
 * message builder on the application context, the library's dialog center and the shared use case
 * factory.
 */
package org.mimerel.domain;

import android.content.Context;

import org.mimerel.GetGemsLib;
import org.mimerel.domain.transactions.TransactionMessageBuilder;
import org.mimerel.domain.transactions.TransactionProcessorFactory;
import org.mimerel.domain.transactions.authorizers.TransactionAuthorizationFactory;

/**
 * Holds the domain objects shared process-wide. Built on the first call, with the application
 * context of the context given then.
 */
public class DomainLayer {
    private static DomainLayer sInstance;
    private final TransactionProcessorFactory mTransactionProcessorFactory;

    /**
     * Storing only the application context keeps the holder from holding on to an activity.
     */
    private DomainLayer(Context context) {
        mTransactionProcessorFactory = new TransactionProcessorFactory(
                new TransactionMessageBuilder(context.getApplicationContext()),
                new TransactionAuthorizationFactory(GetGemsLib.getInstance().getDialogCenter()),
                UseCaseFactory.getInstance());
    }

    public static DomainLayer getInstance(Context context) {
        // Later calls return the same instance and ignore the context they pass.
        if (sInstance == null) sInstance = new DomainLayer(context);
        return sInstance;
    }

    public TransactionProcessorFactory getTransactionProcessorFactory() {
        return mTransactionProcessorFactory;
    }
}
