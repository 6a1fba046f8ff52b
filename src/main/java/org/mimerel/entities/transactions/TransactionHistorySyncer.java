/*
 * Fetches transaction history and reports progress to registered SyncCallbacks. A gem sync builds
 * a paged GetUserTransactions request from an offset. When it succeeds, the page is written into
 * Realm, the sync time is saved to shared preferences, and listeners are told whether another page
 * may exist. A BTC sync delegates to SPVApi and only relays success or failure. Every sync
 * announces onStart before the request; BTC syncs do not.
 */
package org.mimerel.entities.transactions;

import android.content.Context;
import android.os.Bundle;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequest.GetUserTransactions;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.entities.realm.TransactionDetails;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.spv.SPVApi;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;

public class TransactionHistorySyncer {
    private static final String TAG = TransactionHistorySyncer.class.getSimpleName();

    private static final String SYNC_TYPE_GEM = "gem";

    /**
     * Page size for gem requests. It also sets the threshold that decides whether more pages
     * exist.
     */
    private static final int GEMS_TRANSACTION_LIMIT = 50;

    private final Realm mRealm;
    private final SPVApi mSpvApi;
    private int mClassGuId;
    private final Context mContext;
    /**
     * Listeners are notified in registration order. Adding or removing a listener from inside a
     * notification would throw ConcurrentModificationException, because the loops iterate this
     * list directly.
     */
    private List<SyncCallback> mSyncCallbacks = new ArrayList<>();
    private final GemRequestFactory mGemRequestFactory;

    public TransactionHistorySyncer(Context context, Realm realm, SPVApi spvApi, GemRequestFactory gemRequestFactory) {
        this.mContext = context;
        this.mRealm = realm;
        this.mSpvApi = spvApi;
        this.mGemRequestFactory = gemRequestFactory;
    }

    /**
     * Reads the offset from extras, defaulting to 0, and notifies listeners before sending the
     * request. Results arrive through the callback field below, not as a return value.
     */
    private void onPerformSync(Bundle extras) {
        LoggerImpl.info(getLogTag(), "onPerformSync");

        int limit = GEMS_TRANSACTION_LIMIT;
        int offset = 0;

        if (extras != null) {
            LoggerImpl.info(getLogTag(), extras.toString());

            offset = extras.getInt("offset", 0);
        }

        notifySyncStart(offset);

        GetUserTransactions gemTransactions = mGemRequestFactory.createGetUserTransactions(offset, limit);

        gemTransactions.execute(callback);
    }

    public void syncGems(int offset) {
        sync(offset, SYNC_TYPE_GEM);
    }

    public void syncGems() {
        syncGems(0);
    }

    /**
     * No start notification is sent for BTC. Listeners only get onFinished or onError, always with
     * offset 0.
     */
    public void syncBtc() {
        mSpvApi.getTransactions(mBtcTransactionHistoryCallback);
    }

    private void sync(int offset, String asset) {
        final Bundle extras = new Bundle();
        extras.putInt("offset", offset);
        extras.putString("asset", asset);

        onPerformSync(extras);
    }

    private void notifySyncStart(int offset) {
        notifyStart(offset);
    }

    private void notifySyncFinished(int offset, Wallet wallet, boolean hasMore) {
        notifyFinished(offset, wallet, hasMore);
    }

    private void notifySyncFinishedWithError(int offset, Wallet wallet, String error) {
        notifyError(offset, wallet, error);
    }

    /**
     * copyToRealmOrUpdate overwrites rows with the same primary key, so fetching a page again
     * updates those transactions instead of adding duplicates. It runs on mRealm, so it must be
     * called on that Realm's thread.
     */
    private void store(Realm realm, List<TransactionDetails> transactionDetailsList) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(transactionDetailsList);
        realm.commitTransaction();
    }

    private TransactionDetails duplicateTransaction(TransactionDetails transaction, long difference) {
        TransactionDetails duplicatedTransaction = new TransactionDetails();
        duplicatedTransaction.setId(transaction.getId() + "_" + difference);
        duplicatedTransaction.setTimestamp(transaction.getTimestamp() - difference);
        duplicatedTransaction.setAmount(transaction.getAmount());
        duplicatedTransaction.setCurrency(transaction.getCurrency());
        duplicatedTransaction.setSourceId(transaction.getSourceId());
        duplicatedTransaction.setSourceType(transaction.getSourceType());
        duplicatedTransaction.setDestinationId(transaction.getDestinationId());
        duplicatedTransaction.setDestinationType(transaction.getDestinationType());
        duplicatedTransaction.setType(transaction.getType());

        return duplicatedTransaction;
    }

    private long getLastTimestamp() {
        return SharedPrefUtil.readLong(mContext, "gem-shared", "last-transaction-history-timestamp",
                631152000000L); // 1 January 1990, UTC
    }

    /**
     * Writes the current time under the same preferences file and key used for the last history
     * timestamp.
     */
    private void storeCurrentTimestmp() {
        SharedPrefUtil.saveLong(mContext, "gem-shared", "last-transaction-history-timestamp", new Date().getTime());
    }

    public String getLogTag() {
        return TAG;
    }

    /**
     * Used to get notified if the sync has completed.
     */
    public void addSyncCallback(SyncCallback callback) {
        mSyncCallbacks.add(callback);
    }

    public void removeSyncCallback(SyncCallback syncCallback) {
        mSyncCallbacks.remove(syncCallback);
    }


    private void notifyStart(int offset) {
        for (SyncCallback syncCallback : mSyncCallbacks) {
            syncCallback.onStart(offset);
        }
    }

    private void notifyFinished(int offset, Wallet wallet, boolean hasMore) {
        for (SyncCallback syncCallback : mSyncCallbacks) {
            syncCallback.onFinished(offset, wallet, hasMore);
        }
    }

    private void notifyError(int offset, Wallet wallet, String error) {
        for (SyncCallback syncCallback : mSyncCallbacks) {
            syncCallback.onError(offset, wallet, error);
        }
    }

    public void setClassGuId(int classGuId) {
        mClassGuId = classGuId;
    }

    public interface SyncCallback {
        void onStart(int offset);

        void onError(int offset, Wallet wallet, String error);

        void onFinished(int offset, Wallet wallet, boolean hasMore);
    }

    private final SPVApi.TransactionHistoryCallback mBtcTransactionHistoryCallback = new SPVApi.TransactionHistoryCallback() {
        @Override
        public void onSuccess() {
            // BTC sync is reported as a single page, with offset 0 and hasMore false.
            notifySyncFinished(0, Wallet.btc(), false);
        }

        @Override
        public void onFailure(String error) {
            notifySyncFinishedWithError(0, Wallet.btc(), error);
        }
    };

    /**
     * Handles the gem request result. Both branches report the offset echoed by the response, not
     * a locally stored one, so listeners can match results to the pages they asked for.
     */
    GemRequest.Callback<GetUserTransactions> callback = new GemRequest.Callback<GetUserTransactions>() {
        @Override
        public void onSuccess(GetUserTransactions response) {
            int offset = response.getOffset();

            LoggerImpl.info(getLogTag(), "Storing GEM Transactions - offset %s", offset);

            List<TransactionDetails> fetchedTransactions = response.getTransactions();

            store(mRealm, fetchedTransactions);

            storeCurrentTimestmp();

            // hasMore is true when a full page came back. For example, 50 rows gives true and 49
            // gives false. When the total is an exact multiple of 50, the next request returns an
            // empty page that ends the paging.
            notifySyncFinished(offset, Wallet.gem(), fetchedTransactions.size() >= GEMS_TRANSACTION_LIMIT);
        }

        @Override
        public void onFailure(GetUserTransactions response) {
            String error = response.getError();
            int offset = response.getOffset();

            LoggerImpl.error(getLogTag(), "Get GEM transaction Error %s - offset %s", error, offset);

            // The sync time is saved even on failure, so a failed attempt still counts as the
            // latest sync.
            storeCurrentTimestmp();

            notifySyncFinishedWithError(response.getOffset(), Wallet.gem(), error);
        }
    };

}
