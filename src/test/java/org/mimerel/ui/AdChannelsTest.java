package org.mimerel.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Earn card opens the channels' introduction the first time, then the channel list of
 * the server; joining and leaving go through the messenger and reach the server; the user's own
 * channel cannot be left.
 */
@RunWith(RobolectricTestRunner.class)
public class AdChannelsTest {

    private static final String PHONE = "15550009001";

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    private static boolean serverStatus(String channel) throws Exception {
        for (JsonElement element : AppDriver.apiGet("/get-advertising-configuration?os=android&ver=519").getAsJsonArray("channels")) {
            JsonObject status = element.getAsJsonObject();
            if (channel.equals(status.get("chatId").getAsString())) {
                return status.get("status").getAsBoolean();
            }
        }
        throw new AssertionError(channel);
    }

    @Test
    public void introThenJoinLeaveAndOwnChannelStays() throws Exception {
        AppDriver.addChannel("15550009009", "walletnews", 1001, false);
        AppDriver.addChannel(PHONE, "dailydeals", 1002, true);
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, PHONE));
        final int me = UserConfig.getClientUserId();
        // At sign-in the server's choice (Wallet News on) is joined in the messenger.
        assertTrue(AppDriver.waitFor(() -> AppDriver.isMember(1001, me)));

        ViewPager pager = AppDriver.find(activity.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(2);
        AppDriver.idle();
        assertTrue(AppDriver.clickText(activity, "AE Channels"));
        Intent introIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(introIntent.getComponent().getClassName().endsWith("AdChannelsIntroductionActivity"));
        ActivityController<AdChannelsIntroductionActivity> intro = Robolectric.buildActivity(AdChannelsIntroductionActivity.class, introIntent).setup();
        for (int page = 0; page < 5 && !intro.get().isFinishing(); page++) {
            intro.get().findViewById(org.telegram.messenger.R.id.button1).performClick();
            AppDriver.idle();
        }
        shadowOf(activity).receiveResult(introIntent, Activity.RESULT_OK, null);
        assertTrue(AppDriver.waitFor(() -> AppDriver.top(activity) instanceof GemsAdChannelsSelectActivity));
        assertTrue(AppDriver.waitFor(() -> AppDriver.findText(activity.getWindow().getDecorView(), "Daily Deals") != null));

        // Leave Wallet News, once the list shows it on.
        assertTrue(AppDriver.waitFor(() -> {
            View row = AppDriver.findText(activity.getWindow().getDecorView(), "Wallet News");
            return row != null && AppDriver.find((View) row.getParent(), Switch.class).isChecked();
        }));
        // Time for the sync the screen starts when it opens to end: it joins again a channel left meanwhile.
        AppDriver.waitFor(() -> false, 2000);
        assertTrue(AppDriver.clickText(activity, "Wallet News"));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.isMember(1001, me) && !serverStatus("walletnews")));
        // Join it again.
        assertTrue(AppDriver.clickText(activity, "Wallet News"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.isMember(1001, me) && serverStatus("walletnews")));
        // Daily Deals is the user's own: on, then it cannot be left.
        assertTrue(AppDriver.clickText(activity, "Daily Deals"));
        assertTrue(AppDriver.waitFor(() -> serverStatus("dailydeals")));
        assertTrue(AppDriver.clickText(activity, "Daily Deals"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("You created this channel and cannot leave it.")));
        assertTrue(AppDriver.isMember(1002, me));
        assertTrue(serverStatus("dailydeals"));

        // The second time the card goes straight to the list.
        activity.onBackPressed();
        assertTrue(AppDriver.clickText(activity, "AE Channels"));
        assertTrue(AppDriver.top(activity) instanceof GemsAdChannelsSelectActivity);
    }
}
