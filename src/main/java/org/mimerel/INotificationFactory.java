/*
 * Returns a notification builder, not a finished notification, for received coins.
 */
package org.mimerel;

import android.support.v4.app.NotificationCompat;

import org.mimerel.data.entities.CoinWrapper;

public interface INotificationFactory {
    NotificationCompat.Builder createBitconRecievedNotification(CoinWrapper coin);
}
