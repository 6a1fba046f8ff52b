/*
 * Runs a prepared TransactionProcessor. It first wraps the processor's existing callback in a
 * logging wrapper that forwards each event. Then it either processes straight away or, for a group
 * destination, first loads user data for every participant. The group path reports the start and
 * stop of progress around that lookup and turns a lookup error into a transaction failure.
 * setTransaction must be called before execute, since execute reads the field without a check.
 */
package org.mimerel.domain.useCases.online;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.util.Logger;

import rx.Observable;
import rx.Subscriber;

public class ProcessTransaction extends UseCase {
    private static final String TAG = ProcessTransaction.class.getSimpleName();

    private TransactionProcessor mTransaction;

    public void setTransaction(TransactionProcessor transaction) {
        mTransaction = transaction;
    }

    @Override
    public Observable buildUseCaseObservable() {
        // The no-argument execute() below is overridden without subscribing, so that path never
        // calls this method.
        return null;
    }

    @Override
    public void execute() {
        Logger.debug(TAG, "=================== Process Transaction START ===================");
        Logger.debug(TAG, mTransaction.toString());
        // The original callback is read before setCallback replaces it, and the wrapper forwards
        // to this captured reference; reading it afterwards would make the wrapper forward to
        // itself.
        final TransactionProcessor.TransactionCallback callback = mTransaction.getTransactionCallback();
        mTransaction.setCallback(new TransactionProcessor.TransactionCallback() {
            @Override
            public void onTransactionSuccess(TransactionProcessor transaction) {
                // Logs the wallet's currency symbol in upper case, e.g. a symbol of btc is logged
                // as BTC.
                Logger.info(TAG, "%s: Transaction success !!!",
                        transaction.getWallet().getCurrency().getSymbol().toUpperCase());
                // Every forward is null-guarded, so a transaction that had no callback still runs
                // and only logs.
                if (callback != null) callback.onTransactionSuccess(transaction);
                Logger.debug(TAG, "=================== Process Transaction END ===================");
            }

            @Override
            public void onTransactionFailure(TransactionProcessor transaction, String message) {
                Logger.debug(TAG, "processTransaction - onTransactionFailure");
                if (callback != null) callback.onTransactionFailure(transaction, message);
                Logger.debug(TAG, "=================== Process Transaction END ===================");
            }

            @Override
            public void onTransactionStartInProgress(TransactionProcessor transaction) {
                Logger.info(TAG, "onTransactionStartInProgress");
                if (callback != null) callback.onTransactionStartInProgress(transaction);
            }

            @Override
            public void onTransactionStopInProgress(TransactionProcessor transaction) {
                Logger.info(TAG, "onTransactionStopInProgress");
                if (callback != null) callback.onTransactionStopInProgress(transaction);
            }

            @Override
            public void onTransactionMessage(TransactionProcessor transaction, String message) {
                if (callback != null) callback.onTransactionMessage(transaction, message);
            }
        });

        // Group destinations need participant data before processing; any other destination is
        // processed at once in the else branch.
        if (mTransaction.getDestination() instanceof TransactionProcessor.GroupUserDestination) {

            // Progress start goes straight to the original callback, not through the wrapper, so
            // it is not logged here.
            if (callback != null) callback.onTransactionStartInProgress(mTransaction);

            final TransactionProcessor.GroupUserDestination groupUserDestination = (TransactionProcessor.GroupUserDestination)
                    mTransaction.getDestination();

            List<Integer> ids = new ArrayList<>();
            for(TransactionProcessor.GroupParticipant groupParticipant : groupUserDestination.getParticipants()) {
                ids.add(groupParticipant.getId());
            }

            // Only a BTC group destination forces the user-data lookup to use the API; other group
            // types pass false.
            boolean forceApi = groupUserDestination instanceof TransactionProcessor.BtcGroupUserDestination;
            UseCaseFactory.getInstance().createGetGemsUserData()
                    .setTelegramIds(ids)
                    .setForceApi(forceApi)
                    .execute(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            // Runs only after the lookup completes without error: update() is
                            // called before process(), and progress stop is signalled only after
                            // process() returns.
                            groupUserDestination.update();
                            mTransaction.process();

                            if (callback != null) callback.onTransactionStopInProgress(mTransaction);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error(TAG, e.getLocalizedMessage());
                            // A lookup error skips process() entirely and is reported as a failure
                            // with a fixed message; progress stop is not signalled on this path.
                            if (callback != null)
                                callback.onTransactionFailure(mTransaction, "Unable to execute Transaction");
                        }

                        @Override
                        public void onNext(Object o) {
                        }
                    });
        } else {
            mTransaction.process();
        }
    }
}
