/*
 * Refreshes the locally stored exchange rates when the system runs this sync, at most once every
 * 30 minutes. onPerformSync checks the last-sync time kept in shared preferences and records the
 * new time. It then opens the default Realm into the shared mRealm field, fetches the rates and
 * writes them in one transaction. Finally it closes the Realm and posts a finished event on the
 * bus. store relies on mRealm being open, so it must only run from within updateExchangeRates
 * during onPerformSync.
 */
package org.mimerel.syncAdapter;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.entities.realm.ExchangeRate;
import org.mimerel.entities.realm.GemsRealmMigration;
import org.mimerel.getgems.busEvents.ExchangeRateSyncEvent;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;

public class ExchangeRateSyncAdapter extends BaseSyncAdapter {

    private static final String TAG = ExchangeRateSyncAdapter.class.getSimpleName();

    private final EventBus mEventBus;
    private Realm mRealm;

    public ExchangeRateSyncAdapter(Context context, EventBus eventBus) {
        super(context, true);
        mEventBus = eventBus;
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        LoggerImpl.info(TAG, "onPerformSync");
        if (needToSync()) {
            // The time is saved before the fetch, so a run whose request fails still holds off the
            // next fetch for 30 minutes.
            SharedPrefUtil.saveDate(getContext(), "gem-shared", "exchange-last-sync", new Date());
            // Setting this as the default configuration affects every later
            // Realm.getDefaultInstance() call in the process. deleteRealmIfMigrationNeeded lets
            // Realm discard the file rather than throw when the schema needs migration.
            RealmConfiguration realmConfiguration =
                    new RealmConfiguration.Builder(getContext())
                            .schemaVersion(3L)
                            .migration(new GemsRealmMigration())
                            .name("default.realm")
                            .deleteRealmIfMigrationNeeded()
                            .build();
            Realm.setDefaultConfiguration(realmConfiguration);
            mRealm = Realm.getDefaultInstance();
            updateExchangeRates();
            mRealm.close();
            // The finished event is posted whether or not the fetch succeeded; only the 30-minute
            // throttle skips it.
            if (mEventBus != null) {
                mEventBus.post(ExchangeRateSyncEvent.newFinishedEvent());
            }
        }
    }

    private boolean needToSync() {
        boolean toReturn = false;
        Date lastDate = SharedPrefUtil.readDate(getContext(), "gem-shared", "exchange-last-sync", null);
        // A missing date, as on the first run, always leads to a sync.
        if (lastDate == null) {
            toReturn = true;
        } else {
            Date now = new Date();
            // The test is strictly greater than 30 minutes: if the last sync was exactly 30
            // minutes ago the result is false, and at 31 minutes it is true.
            toReturn = (now.getTime() - lastDate.getTime() > TimeUnit.MINUTES.toMillis(30));
        }
        return toReturn;
    }

    private void updateExchangeRates() {
        GemRequestFactory requestFactory = GetGems.requestFactory();
        // When the factory is null nothing is fetched, but the sync time has already been saved
        // and the event is still posted.
        if (requestFactory != null) {
            requestFactory.createExchangeRates().executeSync(new GemRequest.Callback<GemRequest.ExchangeRates>() {
                @Override
                public void onSuccess(GemRequest.ExchangeRates exchangeRates) {
                    LoggerImpl.info(TAG, "Storing Exchange Rates");
                    List<ExchangeRate> rates = exchangeRates.getExchangeRates();
                    if (rates != null) {
                        store(rates);
                    }
                }

                @Override
                public void onFailure(GemRequest.ExchangeRates exchangeRates) {
                    LoggerImpl.error(TAG, exchangeRates.getError());
                }
            });
        }
    }

    private void store(final List<ExchangeRate> exchangeRates) {
        LoggerImpl.info(TAG, "Storing %s exchange rates", exchangeRates != null ? exchangeRates.size() : 0);
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inserts new rates and overwrites existing ones with the same primary key, so
                // repeated syncs do not duplicate rows.
                realm.copyToRealmOrUpdate(exchangeRates);
                LoggerImpl.info(TAG, "store");
            }
        });
    }

    @Override
    String getLogTag() {
        return TAG;
    }

}
