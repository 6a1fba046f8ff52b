/*
 * Registers sync settings for an account and lets callers ask for an immediate sync. The
 * constructor fills a list of SyncEntity objects, and initSyncAdapters later calls init on each
 * one with the account. A plain SyncEntity does nothing, while a PeriodicSyncEntity turns on
 * automatic sync and adds a periodic sync for its authority. The two static demandSync methods
 * bypass the list and request a one-off manual sync directly.
 */
package org.mimerel.syncAdapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mimerel.util.LoggerImpl;

/**
 * Class responsible to register sync authorities for an account, e.g. for a periodic sync
 */
public class SyncManager {

    private final static String TAG = SyncManager.class.getSimpleName();

    public static final String ACCOUNT_TYPE = "org.getgemsmessenger.app";
    public static final String AUTHORITY_TRANSACITON_HISTORY = "org.mimerel.provider.TransactionHistory";
    public static final String AUTHORITY_EXCHANGE_RATES = "org.mimerel.provider.ExchangeRates";

    /**
     * Base registration entry that holds only an authority; its init is an empty hook.
     */
    class SyncEntity {

        String mAuthority;

        public SyncEntity(String authority) {
            mAuthority = authority;
        }

        public void init(Account account) {
            // Overridden by subclasses
        }
    }

    class PeriodicSyncEntity extends SyncEntity {
        private final Bundle mBundle;
        private final long mPeriodInSeconds;

        public PeriodicSyncEntity(String authority, long periodInSeconds) {
            this(authority, Bundle.EMPTY, periodInSeconds);
        }

        public PeriodicSyncEntity(String authority, Bundle bundle, long periodInSeconds) {
            super(authority);
            mPeriodInSeconds = periodInSeconds;
            mBundle = bundle;
        }

        @Override
        public void init(Account account) {
            // Automatic sync must be on for this account and authority, or the system will not run
            // the periodic sync added next.
            ContentResolver.setSyncAutomatically(account, mAuthority, true);
            ContentResolver.addPeriodicSync(account, mAuthority, mBundle, mPeriodInSeconds);
        }
    }

    private List<SyncEntity> list = new ArrayList<>();

    public SyncManager() {
        // Only the exchange-rate authority is registered, as a periodic sync every 7200 seconds (2
        // hours).
        add(new PeriodicSyncEntity(AUTHORITY_EXCHANGE_RATES, TimeUnit.HOURS.toSeconds(2)));

    }

    public void initSyncAdapters(Account account) {
        LoggerImpl.info(TAG, "initSyncAdapters");
        for (SyncEntity se : list) {
            se.init(account);
        }
    }

    public static void demandSync(Account account, String authority) {
        Bundle settingsBundle = new Bundle();
        // The manual flag makes the request ignore the account's auto-sync setting, and the
        // expedited flag asks for it to run ahead of queued syncs.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, settingsBundle);
    }

    public static void demandSync(Account account, String authority, Bundle extras, boolean expedited) {
        // The flags are written into the caller's bundle, so the extras object passed in is
        // changed.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, expedited);
        ContentResolver.requestSync(account, authority, extras);
    }

    private void add(SyncEntity entity) {
        list.add(entity);
    }
}
