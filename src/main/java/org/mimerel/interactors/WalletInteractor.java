/*
 * Keeps cached BTC and gem transaction lists and fans wallet balance, history and transfer events
 * out to registered OnTransactionListener subclasses. The constructor registers a sync callback
 * with the TransactionHistorySyncer and an observer on NotificationCenter for new messages.
 * Finished syncs reload both lists from Realm and then notify listeners. SPV events, incoming chat
 * money messages and successful processed transactions each trigger balance and history refreshes
 * plus sent or received notifications. destroy undoes both registrations and closes the Realm
 * handed to the constructor.
 */
package org.mimerel.interactors;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.realm.TransactionDetails;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.transactions.TransactionHistorySyncer;
import org.mimerel.entities.wallets.BtcWallet;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.strategy.IWalletStrategy;
import org.mimerel.getgems.busEvents.BlockChainSyncEvent;
import org.mimerel.getgems.busEvents.SPVTransactionEvent;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.GemMessageObject;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.LocaleController;
import org.telegram.android.MessageObject;
import org.telegram.android.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

/**
 * Registered as a NotificationCenter delegate so that incoming gem or BTC chat messages refresh
 * the matching wallet and notify listeners.
 */
public class WalletInteractor implements NotificationCenter.NotificationCenterDelegate {

    public static final String TAG = WalletInteractor.class.getSimpleName();
    private final NotificationManagerCompat mNotificationManager;
    private final Context mContext;
    private final Realm mRealm;
    /**
     * Marker meaning no chat dialog: notifyBtcTransactionReceived and notifyGemTransactionReceived
     * compare against it to pick the no-argument listener overload.
     */
    private static final int INVALID_DIALOG_ID = -1;
    private static final int INVALID_MSG_ID = -1;
    /** List of local transactions */
    private TransactionDetailsList mGemTransactions = new TransactionDetailsList();
    /**
     * Filled at the same time as mGemTransactions; both lists are cleared and reloaded together in
     * updateTransactionHistoryLists.
     */
    private TransactionDetailsList mBtcTransactions = new TransactionDetailsList();
    private final TransactionHistorySyncer mTransactionHistorySyncer;

    /**
     * Every notify loop iterates this list in order; addTransactionListener skips a listener that
     * is already present by equals, so each registered listener gets each event once.
     */
    List<OnTransactionListener> mListeners = new ArrayList<>();

    /**
     * Field initializers such as mSyncCallback and mListeners run before this body, so the
     * callback passed to the syncer is never null and the list is already empty.
     */
    public WalletInteractor(Context context, Realm realm, TransactionHistorySyncer transactionHistorySyncer) {
        mContext = context;
        mRealm = realm;
        mNotificationManager = NotificationManagerCompat.from(context);
        mTransactionHistorySyncer = transactionHistorySyncer;
        mTransactionHistorySyncer.addSyncCallback(mSyncCallback);
        // No listener can be registered yet, so this call only fills the cached lists, and nothing
        // is notified.
        updateTransactionHistoryLists(0, false, null, true);

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
    }

    /**
     * Reloads both lists from Realm whichever wallet finished syncing, then tells every listener.
     * The lists are the same objects the getters return, so holders see the new contents, and each
     * addAll recomputes the next-month index.
     */
    private void updateTransactionHistoryLists(int offset, boolean isUpdateUI, Wallet wallet, boolean hasMore) {
        mGemTransactions.clear();
        mBtcTransactions.clear();
        mGemTransactions.addAll(TransactionDetails.findByGemAsset(mRealm));
        mBtcTransactions.addAll(TransactionDetails.findByBtcAsset(mRealm));
        for (OnTransactionListener listener : mListeners) {
            listener.onTransactionHistoryChanged(offset, isUpdateUI, wallet, hasMore);
        }
    }

    /**
     * Closes the Realm passed to the constructor, so the caller must not use that Realm
     * afterwards, then removes both registrations made in the constructor.
     */
    public void destroy() {
        mRealm.close();
        mTransactionHistorySyncer.removeSyncCallback(mSyncCallback);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
    }

    /**
     * A listener already in the list by equals is ignored, so registering twice still gives one
     * call per event.
     */
    public void addTransactionListener(WalletInteractor.OnTransactionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeTransactionListener(WalletInteractor.OnTransactionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the live cached list, not a copy; its contents change whenever a sync finishes.
     */
    public TransactionDetailsList getBtcTransactions() {
        return mBtcTransactions;
    }

    public TransactionDetailsList getGemTransactions() {
        return mGemTransactions;
    }

    /**
     * Other event types are ignored; after the download both the BTC balance and history are
     * requested again.
     */
    public void onEventMainThread(BlockChainSyncEvent event) {
        // type 2: SPV blockchain download finished
        if (2 == event.getType()) {
            LoggerImpl.info(TAG, "SPV download is done");
            refreshBalance(Wallet.btc());
            refreshTransactionHistory(Wallet.btc());
        }
    }

    /**
     * onStart and onError forward straight to listeners with updateUI true, while onFinished goes
     * through updateTransactionHistoryLists so listeners learn of the change only after the cached
     * lists hold the new Realm data.
     */
    private final TransactionHistorySyncer.SyncCallback mSyncCallback = new TransactionHistorySyncer.SyncCallback() {
        @Override
        public void onStart(int offset) {
            LoggerImpl.info(TAG, "On Gem Sync Transactions Start");
            for (OnTransactionListener listener : mListeners) {
                listener.onTransactionHistorySyncStart(offset, true);
            }
        }

        @Override
        public void onFinished(int offset, Wallet wallet, boolean hasMore) {
            LoggerImpl.info(TAG, "On Gem Sync Transactions Finished");
            updateTransactionHistoryLists(offset, true, wallet, hasMore);
        }

        @Override
        public void onError(int offset, Wallet wallet, String error) {
            LoggerImpl.info(TAG, "On Gem Sync Transactions Error");
            for (OnTransactionListener listener : mListeners) {
                listener.onTransactionHistorySyncError(offset, true, error, wallet);
            }
        }
    };

    /**
     * Both incoming and outgoing SPV transactions refresh the BTC balance and history first;
     * incoming ones also refresh the deposit address.
     */
    public void onEventMainThread(SPVTransactionEvent event) {
        LoggerImpl.info(TAG, "SPVTransactionEvent");
        refreshBalance(Wallet.btc());
        refreshTransactionHistory(Wallet.btc());

        if (event.isReceived()) {
            refreshAddress(Wallet.btc());
            // When any listener is registered, the event is reported in-app only; the system
            // notification below is posted only when nobody is listening.
            if (!mListeners.isEmpty()) {
                notifyBtcTransactionReceived(INVALID_DIALOG_ID, INVALID_MSG_ID);
            } else {
                Coin coin = event.getValue();
                // The coin amount is converted to a double and formatted by the display currency,
                // and the text becomes that value, a space and the upper-cased currency symbol.
                String valueString = Wallet.btc().getDisplayCurrency().format(Wallet.btc().getDoubleValue(coin.getValue()));
                LoggerImpl.info(TAG, "Notifying %s Received %s", Wallet.btc().getDisplayCurrency().getSymbol(), valueString);
                String text = String.format("%s %s", valueString, Wallet.btc().getDisplayCurrency().getSymbol().toUpperCase());

                Intent intent = new Intent(mContext, LaunchActivity.class);
                intent.setAction("org.mimerel.messenger.openwallet.btc");
                // FLAG_ONE_SHOT makes the pending intent usable once; the custom action is what
                // LaunchActivity receives when the notification is tapped.
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                        .setContentTitle(LocaleController.getString("GemsBtcReceivedNotificationTitle", org.mimerel.getgems.R.string.GemsBtcReceivedNotificationTitle))
                        .setContentText(LocaleController.formatString("GemsBtcReceivedNotificationMessage", org.mimerel.getgems.R.string.GemsBtcReceivedNotificationMessage, text))
                        .setSmallIcon(R.drawable.notification)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setColor(0xffc55959)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5);
                // The notification id is fixed, so a later received-BTC notification replaces an
                // earlier one that is still shown instead of stacking.
                mNotificationManager.notify(3, mBuilder.build());
            }
        } else {
            notifyBtcTransactionSent();
        }
    }

    /**
     * Wraps the transaction's own callback: every event is first passed to that original callback,
     * when there is one. On success it also refreshes balance and history and sends the sent
     * notification, then process starts the work.
     */
    public void processTransaction(Context context, final Transaction transaction) {

        LoggerImpl.debug(TAG, "=================== Process Transaction START ===================");
        LoggerImpl.debug(TAG, transaction.toString());
        // Must be read before setCallback below, otherwise the wrapper would replace the original
        // and the caller would never hear back.
        final Transaction.TransactionCallback callback = transaction.getTransactionCallback();

        transaction.setCallback(new Transaction.TransactionCallback() {

            @Override
            public void onTransactionSuccess(Transaction transaction) {
                LoggerImpl.info(TAG, "%s: Transaction success !!!", transaction.getWallet().getCurrency().getSymbol().toUpperCase());
                if (callback != null) callback.onTransactionSuccess(transaction);

                // Passing null requests a balance update without the start and finished listener
                // calls that refreshBalance sends.
                transaction.getWallet().getBalance(null);

                refreshTransactionHistory(transaction.getWallet());

                // Any wallet that is not a GemWallet is reported as a BTC send.
                if (transaction.getWallet() instanceof GemWallet) {
                    notifyGemTransactionSent();
                } else {
                    notifyBtcTransactionSent();
                }
                LoggerImpl.debug(TAG, "=================== Process Transaction END ===================");
            }

            @Override
            public void onTransactionFailure(Transaction transaction, String error) {
                LoggerImpl.debug(TAG, "processTransaction - onTransactionFailure");
                if (callback != null) callback.onTransactionFailure(transaction, error);
                LoggerImpl.debug(TAG, "=================== Process Transaction END ===================");
            }

            @Override
            public void onTransactionStarted(Transaction transaction) {
                LoggerImpl.info(TAG, "Started");
                if (callback != null) callback.onTransactionStarted(transaction);
            }

            @Override
            public void onTransactionMessage(Transaction transaction, String message) {
                if (callback != null) callback.onTransactionMessage(transaction, message);
            }
        });

        transaction.process(context);
    }

    @SuppressWarnings("unused")
    public void refreshDepositAddresses() {
        LoggerImpl.info(TAG, "refreshDepositAddresses");
        GetGems.wallet().refreshDepositAddresses();
    }

    /**
     * Does nothing until the client is activated; a wallet that is neither BtcWallet nor GemWallet
     * starts no sync.
     */
    public void refreshTransactionHistory(Wallet wallet) {
        if (GemsUserConfig.isClientActivated()) {
            LoggerImpl.info(TAG, "%s: Refresh Transaction History", wallet.getCurrency().getName().toUpperCase());
            if (wallet instanceof BtcWallet) {
                mTransactionHistorySyncer.syncBtc();
            } else if (wallet instanceof GemWallet) {
                mTransactionHistorySyncer.syncGems();
            }
        }
    }

    public void refreshAddress(Wallet wallet) {
        if (GemsUserConfig.isClientActivated()) {
            LoggerImpl.info(TAG, "%s: Refresh Wallet Address", wallet.getCurrency().getName().toUpperCase());
            // Called only for its side effect on the wallet; the null callback means no listener
            // hears about the new address.
            wallet.getDepositAddress(null);
        }
    }

    @SuppressWarnings("unused")
    public void loadMoreGemsTransactions(int offset) {
        mTransactionHistorySyncer.syncGems(offset);
    }

    /**
     * BTC history is not paged through the syncer; listeners are simply told again with hasMore
     * false, so they stop asking for more.
     */
    public void loadMoreBtcTransactions(int offset) {
        for (OnTransactionListener listener : mListeners) {
            listener.onTransactionHistoryChanged(offset, true, Wallet.btc(), false);
        }
    }

    public void refreshGemsDetails() {
        LoggerImpl.info(TAG, "refreshGemsDetails");
        refreshTransactionHistory(Wallet.gem());
        refreshBalance(Wallet.gem());
    }

    public void syncTransactionHistory() {
        LoggerImpl.info(TAG, "syncTransactionHistory");
        refreshTransactionHistory(Wallet.gem());
        refreshTransactionHistory(Wallet.btc());
    }

    public void refreshBalances() {
        refreshBalance(Wallet.btc());
        refreshBalance(Wallet.gem());
    }

    /**
     * The upper-cased currency name is taken once and reused by both log lines in the callback.
     */
    private void refreshBalance(final Wallet wallet) {
        final String type = wallet.getCurrency().getName().toUpperCase();
        LoggerImpl.info(TAG, "%s: Refresh Balance", type);

        // Listeners always get the start call. On failure the error is logged and listeners still
        // receive onBalanceSyncFinished for this request.
        notifyBalanceSyncStart(wallet);
        wallet.getBalance(new IWalletStrategy.GetBalanceCallback() {

            @Override
            public void onGetBalanceSuccess(Wallet wallet) {
                LoggerImpl.info(TAG, String.format("%s: Balance %s Address %s", type, wallet.getBalance(), wallet.getAddress()));
                notifyBalanceSyncFinished(wallet);
            }

            @Override
            public void onGetBalanceFailure(String error) {
                LoggerImpl.error(TAG, "Get Balances " + error);
                notifyBalanceSyncFinished(wallet);
            }
        });
    }

    private void notifyBalanceSyncStart(Wallet wallet) {
        for (OnTransactionListener listener : mListeners) {
            listener.onBalanceSyncStart(wallet);
        }
    }

    private void notifyBalanceSyncFinished(Wallet wallet) {
        for (OnTransactionListener listener : mListeners) {
            listener.onBalanceSyncFinished(wallet);
        }
    }

    /**
     * A dialogId equal to the -1 marker means the event did not come from a chat message, so the
     * overload without dialog and message ids is used.
     */
    private void notifyBtcTransactionReceived(long dialogId, int msgId) {
        LoggerImpl.debug(TAG, "GEMS: notifyTransaction %d", mListeners.size());
        if (dialogId ==  INVALID_DIALOG_ID) {
            for (OnTransactionListener listener : mListeners) {
                listener.onBtcTransactionReceived();
            }
        } else {
            for (OnTransactionListener listener : mListeners) {
                listener.onBtcTransactionReceived(dialogId, msgId);
            }
        }
    }

    /**
     * Same selection as the BTC variant: the marker dialog id picks the no-argument overload,
     * otherwise the chat ids are passed on.
     */
    private void notifyGemTransactionReceived(long dialogId, int msgId) {
        LoggerImpl.debug(TAG, "BTC: notifyTransaction %d listeners", mListeners.size());
        if (dialogId == INVALID_DIALOG_ID) {
            for (OnTransactionListener listener : mListeners) {
                listener.onGemTransactionReceived();
            }
        } else {
            for (OnTransactionListener listener : mListeners) {
                listener.onGemTransactionReceived(dialogId, msgId);
            }
        }
    }

    private void notifyBtcTransactionSent() {
        LoggerImpl.debug(TAG, "BTC: notifyTransactionSent %d listeners", mListeners.size());
        for (OnTransactionListener listener : mListeners) {
            listener.onBtcTransactionSent();
        }
    }

    private void notifyGemTransactionSent() {
        LoggerImpl.debug(TAG, "GEMS: notifyTransactionSent %d listeners", mListeners.size());
        for (OnTransactionListener listener : mListeners) {
            listener.onGemTransactionSent();
        }
    }


    /**
     * Only didReceivedNewMessages is handled; args[0] carries the dialog id and args[1] the list
     * of new messages.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.didReceivedNewMessages) {
            final ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
            if (!arr.isEmpty()) {
                // args[0] must be a boxed Long here; any other type fails this cast.
                final long did = (long) args[0];
                boolean notifyBtc = false;
                boolean notifyGems = false;
                int msgId = INVALID_MSG_ID;

                // msgId keeps the id of the last gem or BTC message in the batch, so with gem id
                // 10 followed by BTC id 11 both flags are set and both notifications receive 11.
                for (MessageObject messageObject : arr) {
                    boolean out = messageObject.messageOwner.from_id == UserConfig.getClientUserId();
                    // Messages sent by the current user are skipped, so only incoming transfers
                    // trigger refreshes.
                    if (!out) {
                        LoggerImpl.debug(TAG, "=================== RECIEVE NEW MESSAGE START ===================");
                        LoggerImpl.debug(TAG, "did '%s' messageId '%s' isGemMessage '%s'", did, messageObject.messageText, messageObject.gemsMessageType);
                        if (GemMessageObject.isGem(messageObject)) {
                            msgId = messageObject.getId();
                            notifyGems = true;
                        }

                        if (GemMessageObject.isBtc(messageObject)) {
                            msgId = messageObject.getId();
                            notifyBtc = true;
                        }
                        LoggerImpl.debug(TAG, "MessageMoneyTransferEvent Message '%s' notifyGems '%s' notifyBtc '%s'", messageObject.messageText, notifyGems, notifyBtc);
                        LoggerImpl.debug(TAG, "=================== RECIEVE NEW MESSAGE END ===================");
                    }
                }
                // Refreshes and notifications run once per batch, however many money messages it
                // holds.
                if (notifyBtc) {
                    refreshBalance(Wallet.btc());
                    refreshTransactionHistory(Wallet.btc());
                    notifyBtcTransactionReceived(did, msgId);
                }

                if (notifyGems) {
                    refreshBalance(Wallet.gem());
                    refreshTransactionHistory(Wallet.gem());
                    notifyGemTransactionReceived(did, msgId);
                }
            }
        }
    }

    /**
     * Passed straight to the syncer; this class keeps no copy.
     */
    public void setClassGuId(int classGuId) {
        mTransactionHistorySyncer.setClassGuId(classGuId);
    }

    /**
     * Every method has an empty default body, so a listener overrides only the events it cares
     * about.
     */
    public abstract static class OnTransactionListener {

        public void onBtcTransactionReceived() {}

        public void onGemTransactionReceived() {}

        public void onBtcTransactionReceived(long dialogId, int msgId) {}

        public void onGemTransactionReceived(long dialogId, int msgId) {}

        public void onBtcTransactionSent() {}

        public void onGemTransactionSent() {}

        public void onTransactionHistoryChanged(int offset, boolean updateUI, Wallet wallet, boolean hasMore) {}

        public void onTransactionHistorySyncStart(int offset, boolean updateUI) {}

        public void onTransactionHistorySyncError(int offset, boolean updateUI, String error, Wallet wallet) {}

        public void onBalanceSyncStart(Wallet wallet) {}

        public void onBalanceSyncFinished(Wallet wallet) {}
    }

    /**
     * Inner class of WalletInteractor; besides the entries it keeps mNextMonthIndex, which is
     * recomputed on every addAll.
     */
    public class TransactionDetailsList extends ArrayList<TransactionDetails> {
        private int mNextMonthIndex;

        @Override
        public boolean addAll(Collection<? extends TransactionDetails> collection) {
            // The index below is counted over the whole list after the add, not just the newly
            // added entries.
            boolean b = super.addAll(collection);

            int index = 0;
            for (int i = 0; i < size(); i++) {
                Calendar cal = getMonthCalendarObject(i);
                // Only the month field is compared and the year is ignored, so in March an entry
                // from last March counts too: entries for this March, last March and February give
                // a count of 2 and an index of 3.
                if (cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                    index++;
                }
            }
            mNextMonthIndex = index + 1;

            return b;
        }

        /**
         * Moves the entry's timestamp to the first day of its month at 12:00:00.000; a null entry
         * leaves the calendar at the current time.
         */
        private Calendar getMonthCalendarObject(int position) {
            TransactionDetails transactionDetails = this.get(position);
            Calendar cal = Calendar.getInstance();
            if (transactionDetails != null) {
                cal.setTimeInMillis(transactionDetails.getTimestamp());
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 12, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }
            return cal;
        }

        /**
         * The value stored by the last addAll; it stays unchanged by clear or by any other change
         * to the list.
         */
        public int getNextMonthIndex() {
            return mNextMonthIndex;
        }
    }
}
