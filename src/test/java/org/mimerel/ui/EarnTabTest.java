package org.mimerel.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.messenger.GetGems;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Earn tab shows the server's bonuses; an issued bonus pays once and turns completed; the cards open what they name. */
@RunWith(RobolectricTestRunner.class)
public class EarnTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void bonusesIssueOnceAndCardsOpenTheirChats() throws Exception {
        AppDriver.addBot("PrimeDiceBot");
        AppDriver.addChannel("15550003009", "exampleofficial");
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550003001"));
        ViewPager pager = AppDriver.find(activity.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(2);
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "+5 GEMS")));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "+15 GEMS")));

        assertTrue(AppDriver.clickText(activity, "Daily bonus"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "105")));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "COMPLETED")));

        // Facebook like: paid, and the page opens.
        assertTrue(AppDriver.clickText(activity, "Like"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "120")));
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(AppDriver.clickText(activity, "Follow"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "135")));
        // Rate the app: the dialog, a rating, then the bonus.
        assertTrue(AppDriver.clickText(activity, "Rate the app"));
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(org.telegram.messenger.R.id.starIcon5).performClick();
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "160")));
        // Last, the invite card opens invite friends.
        assertTrue(AppDriver.waitFor(() -> AppDriver.clickText(activity, "Invite friends")));
        assertTrue(AppDriver.top(activity) instanceof GemsInviteContactsActivity);
        activity.onBackPressed();

        // The daily bonus, issued: the server offers it no more; after a refresh the card stays completed and a
        // second tap pays nothing.
        assertFalse(AppDriver.apiGet("/get-available-bonuses?os=android&ver=519").toString().contains("FAUCETBONUS"));
        final TextView daily = AppDriver.findText(activity.getWindow().getDecorView(), "Daily bonus");
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        // The refreshed list brings new cards.
        assertTrue(AppDriver.waitFor(() -> AppDriver.findText(activity.getWindow().getDecorView(), "Daily bonus") != daily));
        AppDriver.clickText(activity, "Daily bonus");
        AppDriver.idle();
        assertTrue(AppDriver.findText(activity.getWindow().getDecorView(), "COMPLETED") != null);
        assertEquals(160, GetGems.gem().getDoubleValue().intValue());

        assertTrue(AppDriver.clickText(activity, "Prime Dice"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.top(activity) instanceof GemsChatActivity));
        activity.onBackPressed();
        assertTrue(AppDriver.clickText(activity, "Example Official"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.top(activity) instanceof GemsChatActivity));
    }
}
