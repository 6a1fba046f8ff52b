package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invite friends sends the invite text to the selected contacts and offers a share sheet; the
 * chat banner shows only for a contact who is no user and not again once acted on; the profile of
 * a non-user sends the referral text.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    private static GemsChatActivity openChat(LaunchActivity activity, int userId) throws Exception {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        GemsChatActivity chat = new GemsChatActivity(args);
        AppDriver.top(activity).presentFragment(chat);
        return chat;
    }

    @Test
    public void inviteContactsBannerAndProfile() throws Exception {
        int alice = AppDriver.registerOtherUser("15550008001", "Alice");
        int nina = AppDriver.addContact("15550008002", "Nina");
        int omar = AppDriver.addContact("15550008003", "Omar");
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550008004"));
        final Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppDriver.waitFor(() -> ReferralLinkUseCases.getSettingsReferralUrl(context) != null));
        String invite = ReferralLinkUseCases.getInviteTelegramString(context);

        // Invite friends: all contacts selected; the invite goes to each.
        activity.openInviteFriends(new ShareEvent().originShop());
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Invite 3")));
        assertTrue(AppDriver.clickText(activity, "Invite 3"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.messages(omar).contains(invite)));
        assertTrue(AppDriver.messages(nina).contains(invite));
        assertEquals(GemsFullScreenDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The share button builds the share sheet with the general invite text.
        activity.openInviteFriends(new ShareEvent().originShop());
        AppDriver.idle();
        assertTrue(AppDriver.clickText(activity, "Share"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ReferralLinkUseCases.getInviteGeneralString(context), share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onBackPressed();

        // Chat banner: none with a user, one with a non-user; dismissed, it stays away.
        openChat(activity, alice);
        assertFalse(AppDriver.waitFor(AppDriver.shows(activity, "Invite Alice to Gems")));
        activity.onBackPressed();
        openChat(activity, nina);
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Invite Nina to Gems")));
        assertTrue(AppDriver.clickText(activity, "X"));
        activity.onBackPressed();
        openChat(activity, nina);
        assertFalse(AppDriver.waitFor(AppDriver.shows(activity, "Invite Nina to Gems")));
        activity.onBackPressed();
        openChat(activity, omar);
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Invite Omar to Gems")));
        int before = AppDriver.messages(omar).size();
        assertTrue(AppDriver.clickText(activity, "Invite Omar to Gems"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.messages(omar).size() == before + 1));
        activity.onBackPressed();

        // Profile of a non-user: the invite row sends the referral text.
        Bundle args = new Bundle();
        args.putInt("user_id", nina);
        AppDriver.top(activity).presentFragment(new GemsProfileActivity(args));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Invite Nina to GetGems")));
        int sent = AppDriver.messages(nina).size();
        assertTrue(AppDriver.tapRow(activity, "Invite Nina to GetGems"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.messages(nina).size() == sent + 1));
    }
}
