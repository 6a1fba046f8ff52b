/*
 * Carries wallet events between components inside the app process over LocalBroadcastManager.
 * Static broadcast methods build an Intent whose action names the event and whose extras hold its
 * data. A receiver registered through the register helpers gets matching intents in onReceive,
 * which reads the same extras back and calls the corresponding Listener method. A receiver only
 * sees events whose action it registered a filter for. All registration and sending go through the
 * application context held in GetGems.sContext, so it has to be set before any call. unregister
 * detaches a receiver from all of its filters at once.
 */
package org.mimerel.broadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.bitcoinj.core.Coin;
import org.mimerel.messenger.GetGems;

public class SPVIntentReceiver extends BroadcastReceiver {

    /**
     * Action strings identify each event; a broadcast method and the matching branch of onReceive
     * must use the same constant, or the event is never delivered.
     */
    public  static final String SPV_RESTORE_SUCCESS = "org.mimerel.messenger.action.SPV.RESTORE_SUCCESS";
    public  static final String SPV_RESTORE_FAILURE = "org.mimerel.messenger.action.SPV.RESTORE_FAILURE";
    public  static final String SPV_STARTED = "org.mimerel.messenger.action.SPV.STARTED";
    public  static final String BTC_BALANCE = "org.mimerel.messenger.action.SPV.BALANCE";
    public  static final String BTC_ADDRESS_SUCCESS = "org.mimerel.messenger.action.SPV.ADDRESS_SUCCESS";

    /**
     * These actions are private, so only the static helpers here can send or register for them.
     */
    private static final String TX_HISTORY = "org.mimerel.messenger.action.SPV.TX_HISTORY";
    private static final String TX_HISTORY_FAILURE = "org.mimerel.messenger.action.SPV.TX_HISTORY_FAILURE";


    public static final String BTC_ADDRESS_FAILURE = "org.mimerel.messenger.action.SPV.ADDRESS_FAILURE";
    public static final String SEND_SUCCES = "org.mimerel.messenger.action.SPV.SEND.SUCCESS";
    public  static final String PASSPHRASE_SUCCESS = "org.mimerel.messenger.action.SPV.SEND.PASSPHRASE_SUCCESS";
    public  static final String PASSPHRASE_FAILURE= "org.mimerel.messenger.action.SPV.SEND.PASSPHRASE_FAILURE";
    private static final String TX_FEE_SUCCESS = "org.mimerel.messenger.action.SPV.FEE_SUCCESS";
    private static final String TX_FEE_FAILURE = "org.mimerel.messenger.action.SPV.FEE_FAILURE";
    public static final String SEND_FAILURE= "org.mimerel.messenger.action.SPV.SEND.FAILURE";

    /**
     * Extra keys shared by the broadcast methods and onReceive; ERROR carries the message of every
     * failure event, and VALUE holds a long for both the balance and the fee.
     */
    private static final String ADDRESS = "address";
    private static final String VALUE = "value";
    private static final String ERROR = "error";
    private static final String PASSPHRASE = "passphrase";
    private static final String SEED = "seed";

    /**
     * Target of every event this receiver accepts; set once in the constructor.
     */
    private Listener mListener;

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about and
     * the rest are ignored.
     */
    public abstract static class Listener {
        public void onRestorePassphraseSuccess(SPVIntentReceiver receiver) {}
        public void onRestorePassphraseError(SPVIntentReceiver receiver, String message) {}
        public void onSPVStarted(SPVIntentReceiver receiver) {}
        public void onBalance(SPVIntentReceiver receiver, long value) {}
        public void onAddress(SPVIntentReceiver receiver, String value) {}
        public void onSendSuccess(SPVIntentReceiver receiver) {}
        public void onSendFailure(SPVIntentReceiver receiver, String message) {}
        /**
         * Receives the passphrase and seed bytes exactly as put in by broadcastPassphraseSuccess;
         * either may be null if its extra was absent.
         */
        public void onPassphraseSuccess(SPVIntentReceiver receiver, String passphrase, byte[] seed) {}
        public void onPassphraseFailure(SPVIntentReceiver receiver, String message) {}
        public void onCalcFeeSuccess(SPVIntentReceiver receiver, Coin fee) {}
        public void onCalcFeeError(SPVIntentReceiver receiver, String message) {}
        public void onTransactionHistorySuccess(SPVIntentReceiver receiver) {}
        public void onTransactionHistoryError(SPVIntentReceiver receiver, String message) {}
    }

    /**
     * The listener is stored as given; onReceive calls it without a null check, so it needs a
     * non-null listener.
     */
    public SPVIntentReceiver(Listener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatches on the action string alone; an action matching no constant, or a null intent,
        // is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (SPV_RESTORE_SUCCESS.equals(action)) {
                mListener.onRestorePassphraseSuccess(this);

            } else if (SPV_RESTORE_FAILURE.equals(action)) {
                mListener.onRestorePassphraseError(this, intent.getStringExtra(ERROR));

            } else if (SPV_STARTED.equals(action)) {
                mListener.onSPVStarted(this);

            } else if (BTC_BALANCE.equals(action)) {
                // A missing value extra reads as 0, so a balance broadcast without it reports
                // zero.
                mListener.onBalance(this, intent.getLongExtra(VALUE, 0));

            } else if (BTC_ADDRESS_SUCCESS.equals(action)) {
                mListener.onAddress(this, intent.getStringExtra(ADDRESS));

            } else if (BTC_ADDRESS_FAILURE.equals(action)) {
                mListener.onAddress(this, intent.getStringExtra(ERROR));

            } else if (SEND_SUCCES.equals(action)) {
                mListener.onSendSuccess(this);

            } else if (SEND_FAILURE.equals(action)) {
                String message = intent.getStringExtra(ERROR);
                mListener.onSendFailure(this, message);

            } else if (PASSPHRASE_SUCCESS.equals(action)) {
                String passphrase = intent.getStringExtra(PASSPHRASE);
                byte[] seed = intent.getByteArrayExtra(SEED);
                mListener.onPassphraseSuccess(this, passphrase, seed);

            } else if (PASSPHRASE_FAILURE.equals(action)) {
                String message = intent.getStringExtra(ERROR);
                mListener.onPassphraseFailure(this, message);

            } else if (TX_FEE_SUCCESS.equals(action)) {
                // The long extra is turned back into a Coin: a fee whose getValue is 1000 in
                // broadcastCalcFeeSuccess arrives here as Coin.valueOf(1000), and a missing extra
                // gives a zero fee.
                mListener.onCalcFeeSuccess(this, Coin.valueOf(intent.getLongExtra(VALUE, 0)));

            } else if (TX_FEE_FAILURE.equals(action)) {
                String message = intent.getStringExtra(ERROR);
                mListener.onCalcFeeError(this, message);

            } else if (TX_HISTORY.equals(action)) {
                mListener.onTransactionHistorySuccess(this);

            } else if (TX_HISTORY_FAILURE.equals(action)) {
                String message = intent.getStringExtra(ERROR);
                mListener.onTransactionHistoryError(this, message);

            }
        }
    }

    /**
     * Registers both outcomes of a restore so the listener hears success and failure; each call
     * adds one more filter for the same receiver.
     */
    public static void registerRestoreAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(SPV_RESTORE_SUCCESS));
        register(reciever, new IntentFilter(SPV_RESTORE_FAILURE));

    }

    public static void registerStartAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(SPV_STARTED));
    }

    public static void registerBalanceAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(BTC_BALANCE));
    }

    public static void registerAddressAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(BTC_ADDRESS_SUCCESS));
    }

    /**
     * Also covers broadcastMultipleSendSuccess and broadcastMultipleSendFailure, which send these
     * same two actions.
     */
    public static void registerSendBTCAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(SEND_SUCCES));
        register(reciever, new IntentFilter(SEND_FAILURE));
    }

    public static void registerPassphraseAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(PASSPHRASE_SUCCESS));
        register(reciever, new IntentFilter(PASSPHRASE_FAILURE));
    }

    /**
     * The fee actions are private, so this helper is how outside code registers for them.
     */
    public static void registerCalcFeeAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(TX_FEE_SUCCESS));
        register(reciever, new IntentFilter(TX_FEE_FAILURE));
    }

    public static void registerTransactionHistoryAction(SPVIntentReceiver reciever) {
        register(reciever, new IntentFilter(TX_HISTORY));
        register(reciever, new IntentFilter(TX_HISTORY_FAILURE));
    }

    /**
     * Each call adds one filter entry for the receiver in the app-wide LocalBroadcastManager; the
     * entries accumulate until unregister.
     */
    public static void register(SPVIntentReceiver reciever, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(GetGems.sContext).registerReceiver(reciever, intentFilter);
    }

    /**
     * Removes the receiver from all filters added through register in one call, after which its
     * listener gets no more events.
     */
    public static void unregister(SPVIntentReceiver reciever) {
        LocalBroadcastManager.getInstance(GetGems.sContext).unregisterReceiver(reciever);
    }

    /**
     * Puts the passphrase and seed into the intent extras for onReceive to hand to
     * onPassphraseSuccess; delivery goes through LocalBroadcastManager and stays inside this app's
     * process.
     */
    public static void broadcastPassphraseSuccess(String newPassphrase, byte[] seed) {
        Intent localIntent = new Intent(SPVIntentReceiver.PASSPHRASE_SUCCESS);
        localIntent.putExtra(PASSPHRASE, newPassphrase);
        localIntent.putExtra(SEED, seed);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Every failure broadcast stores its message under the ERROR key, which the matching onReceive
     * branch reads back.
     */
    public static void broadcastPassphraseFailure(String message) {
        Intent localIntent = new Intent(SPVIntentReceiver.PASSPHRASE_FAILURE);
        localIntent.putExtra(ERROR, message);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Success events with no data send a bare action.
     */
    public static void broadcastSendSuccess() {
        Intent localIntent = new Intent(SPVIntentReceiver.SEND_SUCCES);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    public static void broadcastSendFailure(String message) {
        Intent localIntent = new Intent(SPVIntentReceiver.SEND_FAILURE);
        localIntent.putExtra(ERROR, message);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Sends the very same action as broadcastSendSuccess, so a listener cannot tell a multiple
     * send from a single one.
     */
    public static void broadcastMultipleSendSuccess() {
        Intent localIntent = new Intent(SPVIntentReceiver.SEND_SUCCES);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    public static void broadcastMultipleSendFailure(String message) {
        Intent localIntent = new Intent(SPVIntentReceiver.SEND_FAILURE);
        localIntent.putExtra(ERROR, message);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    public static void broadcastAddress(String address) {
        Intent localIntent = new Intent(SPVIntentReceiver.BTC_ADDRESS_SUCCESS);
        localIntent.putExtra(ADDRESS, address);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Stored under VALUE; onReceive reads it with getLongExtra, so the type must stay long for the
     * value to arrive intact.
     */
    public static void broadcastBalance(long value) {
        Intent localIntent = new Intent(SPVIntentReceiver.BTC_BALANCE);
        localIntent.putExtra(VALUE, value);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Listeners registered with registerStartAction receive this as onSPVStarted.
     */
    public static void broadcastStarted() {
        Intent localIntent = new Intent(SPVIntentReceiver.SPV_STARTED);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    public static void broadcastRestoreSuccess() {
        Intent localIntent = new Intent(SPVIntentReceiver.SPV_RESTORE_SUCCESS);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    public static void broadcastRestoreFailure(String message) {
        Intent localIntent = new Intent(SPVIntentReceiver.SPV_RESTORE_FAILURE);
        localIntent.putExtra(ERROR, message);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Only the fee's long amount is sent, since the Coin itself is not put into the intent;
     * onReceive rebuilds the Coin from it.
     */
    public static void broadcastCalcFeeSuccess(Coin fee) {
        Intent localIntent = new Intent(SPVIntentReceiver.TX_FEE_SUCCESS);
        localIntent.putExtra(VALUE, fee.getValue());
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    public static void broadcastCalcFeeFailure(String message) {
        Intent localIntent = new Intent(SPVIntentReceiver.TX_FEE_FAILURE);
        localIntent.putExtra(ERROR, message);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Carries no data; onTransactionHistorySuccess is told only that the event happened.
     */
    public static void broadcastTransactionHistorySuccess() {
        Intent localIntent = new Intent(SPVIntentReceiver.TX_HISTORY);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }

    /**
     * Pairs with registerTransactionHistoryAction, the only public way to listen for this private
     * action.
     */
    public static void broadcastTransactionHistoryError(String message) {
        Intent localIntent = new Intent(SPVIntentReceiver.TX_HISTORY_FAILURE);
        localIntent.putExtra(ERROR, message);
        LocalBroadcastManager.getInstance(GetGems.sContext).sendBroadcast(localIntent);
    }
}
