/*
 * Builds the notification for received bitcoin without posting it. The amount is converted by the
 * BTC wallet, formatted in its display currency and suffixed with the upper-cased currency symbol.
 * Tapping it opens LaunchActivity with an action that names the BTC wallet.
 */
package org.mimerel.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import org.mimerel.GetGemsLib;
import org.mimerel.INotificationFactory;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

public class NotificationFactory implements INotificationFactory {

    private static final String TAG = NotificationFactory.class.getSimpleName();

    /**
     * Exposed through INotificationFactory, so callers see only the interface methods.
     */
    private static INotificationFactory sInstance = new NotificationFactory();

    public static INotificationFactory getInstance() {
        return sInstance;
    }

    @Override
    public NotificationCompat.Builder createBitconRecievedNotification(CoinWrapper coinWrapper) {

        Context context = ApplicationLoader.applicationContext;

        BtcWallet wallet = GetGemsLib.getInstance().getBtcWallet();
        // getDoubleValue turns the raw coin value into a double before the display currency
        // formats it.
        String value = wallet.getDisplayCurrency().format(wallet.getDoubleValue(coinWrapper.getValue()));

        Logger.info(TAG, "Creating Notification %s Received %s", wallet.getDisplayCurrency().getSymbol(), value);

        // For a formatted amount of 0.5 and a symbol of mbtc, the text becomes "0.5 MBTC".
        value = String.format("%s %s", value, wallet.getDisplayCurrency().getSymbol().toUpperCase());

        Intent notificationIntent = new Intent(context, LaunchActivity.class);
        notificationIntent.setAction("org.mimerel.messenger.openwallet.btc");
        // FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // Strings come from org.mimerel.getgems.R, written in full because the imported R is
        // org.telegram.messenger.R, which supplies the icon. The 5 passed to setSound is
        // AudioManager.STREAM_NOTIFICATION.
        return new NotificationCompat.Builder(context)
                .setContentTitle(
                        LocaleController.getString("GemsBtcReceivedNotificationTitle",
                                org.mimerel.getgems.R.string.GemsBtcReceivedNotificationTitle))
                .setContentText(LocaleController.formatString("GemsBtcReceivedNotificationMessage",
                        org.mimerel.getgems.R.string.GemsBtcReceivedNotificationMessage, value))
                .setSmallIcon(R.drawable.notification)
                .setAutoCancel(true).setContentIntent(pendingIntent).setColor(0xFFC55959)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5);
    }
}
