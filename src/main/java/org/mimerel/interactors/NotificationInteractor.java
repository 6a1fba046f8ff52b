/*
 * Turns push extras carried in an Intent into local notifications. handleIntent parses the "gpp"
 * extra as JSON and dispatches on its type, and only "INVBONUS" is handled, by
 * handleSignedUpInvitee. That method builds the text from the reward, lets the optional
 * "notification" JSON override the title and body, and attaches a launch intent. initBuilder and
 * createPendingIntent supply the shared notification settings.
 */
package org.mimerel.interactors;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.Serializable;

import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.util.LoggerImpl;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.android.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.LaunchActivity;

public class NotificationInteractor {

    private final static String  TAG = NotificationInteractor.class.getSimpleName();

    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;

    public NotificationInteractor(Context context) {

        mNotificationManager = NotificationManagerCompat.from(context);

        mContext = context;
    }

    public void handleIntent(Intent intent) {

        if(intent == null) return;

        Serializable gpp = intent.getSerializableExtra("gpp");
        Serializable notification = intent.getSerializableExtra("notification");

        // Without a "gpp" extra nothing happens, even when a "notification" extra is present.
        // Malformed JSON in either extra is logged and dropped.
        if(gpp != null) {

            try {
                JSONObject gppJsonObject = new JSONObject(gpp.toString());
                JSONObject notificationJsonObject = notification != null ? new JSONObject(notification.toString()) : null;

                String key = gppJsonObject.optString("type", "");

                // A missing type defaults to "" and, like any type other than INVBONUS, leads to
                // no action.
                switch (key) {
                    case "INVBONUS":
                        handleSignedUpInvitee(gppJsonObject, notificationJsonObject);
                        break;
                }


            } catch (JSONException e) {

                LoggerImpl.logException(TAG, e);
            }

        }
    }

    private void handleSignedUpInvitee(JSONObject gppJsonObject, JSONObject notificationJsonObject) {

        String telegramId = gppJsonObject.optString("tgid");

        // optLong yields 0 when "reward" is missing or not numeric, and the check below catches
        // that case.
        Long bonusValue = gppJsonObject.optLong("reward", 0);

        // A missing tgid, or a missing, zero or negative reward, shows nothing.
        if(telegramId == null || telegramId.isEmpty() || bonusValue <= 0) return;

        // The reward goes through CoinWrapper to a double, which Currency.GEM then formats for
        // display.
        String mBonusFormattedValue = Currency.GEM.format(CoinWrapper.valueOf(bonusValue).getDouble());


        String title = "Referral Bonus Collected";
        String content = String.format("You've earned %s Gems, Click to see who it is!", mBonusFormattedValue);

        // Each default stays when its key, "title" or "body", is absent from the notification
        // JSON.
        if(notificationJsonObject != null) {
            title = notificationJsonObject.optString("title", title);
            content = notificationJsonObject.optString("body", content);
        }

        // The extras pass the push type, the Telegram id as a string and the reward as a long on
        // to LaunchActivity.
        Intent mIntent = new Intent(mContext, LaunchActivity.class);
        mIntent.setAction("org.getgemsmessenger.push");
        mIntent.putExtra("type", gppJsonObject.optString("type"));
        mIntent.putExtra("telegram_id", telegramId);
        mIntent.putExtra("bonus_value", bonusValue);

        NotificationCompat.Builder builder = initBuilder();

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(createPendingIntent(mIntent));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);

        builder.setStyle(bigTextStyle);

        Notification notification = builder.build();

        // The id is fixed at 10, so a newer bonus notification replaces the shown one instead of
        // adding a second.
        mNotificationManager.notify(10, notification);

    }

    private TLRPC.User getUserById(int userId) {
        return MessagesStorage.getInstance().getUser(userId);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
     * PendingIntent whose extras the latest call replaces. FLAG_ONE_SHOT lets it fire only once.
     */
    private PendingIntent createPendingIntent(Intent intent) {
        return PendingIntent.getActivity(
                mContext,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private NotificationCompat.Builder initBuilder() {
        // ARGB value with full alpha, used as the notification's accent colour.
        final int notificationColor = 0xffc55959;

        return new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.notification)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5)
                .setColor(notificationColor);
    }

}
