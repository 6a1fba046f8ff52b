/*
 * Turns a push payload into a local notification. handleIntent parses the "gpp" and "notification"
 * extras as JSON. For the "INVBONUS" type, handleSignedUpInvitee fetches the invitee's full
 * Telegram user, stores it in memory and in local storage, and posts a notification that opens
 * LaunchActivity with the type, Telegram id and reward. Storage and notification work is moved
 * onto the UI thread once the request reply arrives. Missing extras, bad JSON and request errors
 * end with at most a log line and no notification.
 */
package org.mimerel.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.Serializable;
import java.util.ArrayList;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.query.BotQuery;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

public class GemsNotificationHandler {
    private static final String TAG = GemsNotificationHandler.class.getSimpleName();
    private final NotificationManagerCompat mNotificationManager;
    private final Context mContext;
    int classGuid;

    public GemsNotificationHandler(Context context) {
        mNotificationManager = NotificationManagerCompat.from(context);
        mContext = context;
        classGuid = ConnectionsManager.getInstance().generateClassGuid();
    }

    public void handleIntent(Bundle extras) {

        if (extras == null) {
            return;
        }

        Serializable gppSerializable;
        // Both extras are read through toString, so any Serializable whose string form is JSON,
        // such as a JSON string, works.
        gppSerializable = extras.getSerializable("gpp");
        JSONObject gpp;
        Serializable notificationSerializable;
        notificationSerializable = extras.getSerializable("notification");
        JSONObject gemNotification;
        try {
            // A missing "gpp" or "notification" ends handling silently; a malformed one throws
            // JSONException, which is logged.
            if (gppSerializable != null) {
                gpp = new JSONObject(gppSerializable.toString());
            } else {
                return;
            }

            if (notificationSerializable != null) {
                gemNotification = new JSONObject(notificationSerializable.toString());
            } else {
                return;
            }

            String intentAction = gpp.optString("type", "");
            // Only "INVBONUS" is handled; any other type, or a missing one (which becomes ""), is
            // ignored.
            switch (intentAction) {
                case "INVBONUS":
                    handleSignedUpInvitee(gpp, gemNotification);
                    break;
            }
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
    }

    private void handleSignedUpInvitee(final JSONObject gpp, final JSONObject notification) {
        // Both fields default to 0, so a payload lacking either fails the guard below and no
        // request is made.
        final int telegramId = gpp.optInt("tgid", 0);
        final Long bonusValue = gpp.optLong("reward", 0);
        if (telegramId != 0 && bonusValue > 0) {
            TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
            // A TL_user carrying only the id is converted into the request's input user.
            TLRPC.User user = new TLRPC.TL_user();
            user.id = telegramId;
            req.id = MessagesController.getInputUser(user);
            ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.TL_error error) {
                    // On error nothing is shown; only the id and the error are logged.
                    if (error == null) {
                        // Cache, storage and notification work runs on the UI thread rather than
                        // on the thread that invoked this callback.
                        Utils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cast relies on the getFullUser reply being a TL_userFull.
                                TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) response;
                                if (userFull.bot_info instanceof TLRPC.TL_botInfo) {
                                    // Bot info is cached only when it is the concrete TL_botInfo
                                    // type.
                                    BotQuery.putBotInfo(userFull.bot_info);
                                }
                                Logger.info("LoadFull", "loaded %s", UserObject.getUserName(userFull.user));
                                Logger.debug("LoadFull", "loaded %s", UserObject.toUserString(userFull.user));

                                final ArrayList<TLRPC.User> users = new ArrayList<>();
                                users.add(userFull.user);
                                // The user is put into the in-memory cache and into local storage
                                // before the notification is built.
                                MessagesController.getInstance().putUsers(users, false);

                                MessagesStorage.getInstance().putUsersAndChats(users, null, false, true);

                                // The reward goes through CoinWrapper to a double and is formatted
                                // as GEM; the unit scale is defined by CoinWrapper.
                                CoinWrapper coins = CoinWrapper.valueOf(bonusValue);
                                String bonusInGemsString = Currency.GEM.format(coins.getDouble());

                                // Title and body from the server override these defaults when
                                // present; notification is non-null here because handleIntent
                                // returns earlier otherwise.
                                String title = "Referral Bonus Collected";
                                String text = String.format("You've earned %s Gems, Click to see who it is!", bonusInGemsString);
                                if (notification != null) {
                                    title = notification.optString("title", title);
                                    text = notification.optString("body", text);
                                }

                                Intent launchIntent = new Intent(mContext, LaunchActivity.class);
                                launchIntent.setAction("org.mimerel.messenger.push");
                                launchIntent.putExtra("type", gpp.optString("type"));
                                launchIntent.putExtra("telegram_id", telegramId);
                                launchIntent.putExtra("bonus_value", bonusValue);
                                PendingIntent pendingIntent = createPendingIntent(launchIntent);

                                NotificationCompat.Builder builder = initBuilder();
                                builder.setContentTitle(title);
                                builder.setContentText(text);
                                builder.setContentIntent(pendingIntent);

                                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                                bigText.bigText(text);
                                builder.setStyle(bigText);

                                // A fixed id of 10 means a later bonus notification replaces an
                                // earlier one that is still showing.
                                mNotificationManager.notify(10, builder.build());
                            }
                        });
                    } else {
                        Logger.error(TAG, "Telegram id '%s' not found (%s)", telegramId, error);
                    }
                }
            });
        }
    }

    private PendingIntent createPendingIntent(Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new pending intent replace the extras
        // of the previous one; FLAG_ONE_SHOT makes it usable only once.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NotificationCompat.Builder initBuilder() {
        // Notifications dismiss when tapped and play the default notification sound.
        return new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.notification)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                .setColor(0xffc55959);
    }


}
