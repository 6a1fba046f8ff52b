/*
 * Feeds push intents straight into GcmBroadcastReceiver. A registration intent hands over token-1
 * before sign-in, and the test then waits for it in preferences under gct. Each of two INVBONUS
 * pushes replaces the notice with id 10. Tapping it launches LaunchActivity, which starts the
 * bonus screen for a result. That result is passed back by hand with receiveResult so the launcher
 * acts on the button pressed: the chat with the new friend, or invite contacts.
 */
package org.mimerel.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.mimerel.ui.GemsChatActivity;
import org.mimerel.ui.GemsInviteContactsActivity;
import org.mimerel.ui.GemsNotifyMessageActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.telegram.messenger.GcmBroadcastReceiver;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push token reaches the server at sign-in; an INVBONUS push posts the notice that opens the inviter-bonus screen, whose message button opens the chat and whose invite button opens invite friends. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void invbonusPushOpensBonusScreen() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        int alice = AppDriver.registerOtherUser("15550006001", "Alice");
        int tomas = AppDriver.registerOtherUser("15550006003", "Tomas");
        // The registration intent arrives before sign-in; the token only appears in preferences
        // after the server has accepted it.
        new GcmBroadcastReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550006002"));
        // Stored once the server took it.
        assertTrue(AppDriver.waitFor(() -> "token-1".equals(SharedPrefUtil.readString(context, "gem-shared", "gct", null))));

        // A reward of 2000000000 shows as 20 Gems and, below, 900000000 as 9. The push's reward is
        // in units of 100,000,000 per gem.
        new GcmBroadcastReceiver().onReceive(context, bonusPush(alice, 2000000000L));
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes use id 10, so the second notice replaces the first rather than adding one.
        assertTrue(AppDriver.waitFor(() -> shadowOf(manager).getNotification(10) != null));
        Notification notice = shadowOf(manager).getNotification(10);
        assertEquals("You've earned 20 Gems, Click to see who it is!", shadowOf(notice).getContentText().toString());

        LaunchActivity opened = tap(notice);
        // The launcher starts the bonus screen for a result. Robolectric only records that intent,
        // so the screen is built from it by hand.
        ShadowActivity.IntentForResult next = shadowOf(opened).getNextStartedActivityForResult();
        final Activity bonus = Robolectric.buildActivity(GemsNotifyMessageActivity.class, next.intent).setup().get();
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bonus).contains("Alice joined Gems with your invite!")));
        assertTrue(AppDriver.screenText(bonus).contains("Your bonus: 20"));

        // Its message button opens the chat with Alice.
        assertTrue(AppDriver.clickText(bonus, "Message Alice"));
        // The button sets the bonus screen's result; handing it to the launcher is what opens the
        // chat.
        shadowOf(opened).receiveResult(next.intent, shadowOf(bonus).getResultCode(), shadowOf(bonus).getResultIntent());
        AppDriver.idle();
        assertTrue(AppDriver.top(opened) instanceof GemsChatActivity);
        // The chat's user_id argument must be Alice's id, which the push carried as tgid.
        assertEquals(alice, AppDriver.top(opened).getArguments().getInt("user_id"));

        // A second notice's invite button opens invite friends.
        new GcmBroadcastReceiver().onReceive(context, bonusPush(tomas, 900000000L));
        // Waits on the text, not only on the notice, because the first push's id-10 notice is
        // still posted.
        assertTrue(AppDriver.waitFor(() -> "You've earned 9 Gems, Click to see who it is!".equals(shadowOf(shadowOf(manager).getNotification(10)).getContentText().toString())));
        LaunchActivity again = tap(shadowOf(manager).getNotification(10));
        next = shadowOf(again).getNextStartedActivityForResult();
        final Activity second = Robolectric.buildActivity(GemsNotifyMessageActivity.class, next.intent).setup().get();
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(second).contains("Tomas joined Gems with your invite!")));
        assertTrue(AppDriver.clickText(second, "Invite friends"));
        shadowOf(again).receiveResult(next.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        AppDriver.idle();
        assertTrue(AppDriver.top(again) instanceof GemsInviteContactsActivity);
    }

    /** The INVBONUS push for a friend who joined with the user's invite. */
    private static Intent bonusPush(int friend, long reward) {
        // gpp holds the JSON payload with the type, the friend's id as tgid, and the reward.
        // notification is an empty JSON object.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gpp", "{\"type\":\"INVBONUS\",\"tgid\":" + friend + ",\"reward\":" + reward + "}")
                .putExtra("notification", "{}");
    }

    /** Taps a notice: its one-shot intent is sent, and the launcher starts with what it sent. */
    private static LaunchActivity tap(Notification notice) throws Exception {
        // Sending the notice's PendingIntent starts an activity. The next started intent then
        // launches LaunchActivity as a tap would.
        notice.contentIntent.send();
        return AppDriver.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
