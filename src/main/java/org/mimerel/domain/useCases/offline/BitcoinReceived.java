/*
 * Posts a notification for an incoming bitcoin amount, then refreshes wallet data through the
 * inherited syncWalletData. Callers must call setTransactionSum before execute, because the
 * notification factory receives whatever amount is stored at that moment, or null if it was never
 * set.
 */
package org.mimerel.domain.useCases.offline;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import org.mimerel.INotificationFactory;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.stores.WalletDataStore;
import org.mimerel.domain.useCases.online.RefreshWalletUseCase;

import rx.Observable;

public class BitcoinReceived extends RefreshWalletUseCase {
    private final Context mContext;
    private final INotificationFactory mNotificationFactory;
    private CoinWrapper mTransactionSum;

    public BitcoinReceived(Context context, WalletDataStore walletDataStore, INotificationFactory notificationFactory) {
        super(walletDataStore);
        mNotificationFactory = notificationFactory;
        mContext = context;
    }

    @Override
    protected Observable buildObservable() {
        return null;
    }

    public BitcoinReceived setTransactionSum(CoinWrapper transactionSum) {
        mTransactionSum = transactionSum;
        return this;
    }

    @Override
    public void execute() {

        NotificationCompat.Builder builder = mNotificationFactory.createBitconRecievedNotification(mTransactionSum);
        NotificationManagerCompat mNotificationManager =
                NotificationManagerCompat.from(mContext);

        // Android replaces a notification posted under an id already in use, so repeated receipts
        // update one notification instead of stacking new ones.
        mNotificationManager.notify(3, builder.build());

        syncWalletData();
    }
}
