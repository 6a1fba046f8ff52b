/*
 * Tests the referral screens in settings against the test server. The user picks Alice as inviter,
 * and a first attempt is sent to an unreachable address to exercise the error dialog before the
 * base URL is restored and the choice is made again. Success is confirmed on the server by Alice's
 * balance, then by the app's dialog. The inviter and referrals screens are then read back, and
 * Dave appears among the referrals because he was linked on the server beforehand.
 */
package org.mimerel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Settings "choose inviter" among contacts who are users, then "your inviter" and "my referrals". */
@RunWith(RobolectricTestRunner.class)
public class ReferralScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void chooseInviterThenSeeInviterAndReferrals() throws Exception {
        final int alice = AppDriver.registerOtherUser("15550004001", "Alice");
        int dave = AppDriver.registerOtherUser("15550004002", "Dave");
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550004003"));
        // Records on the server that Dave was invited by the signed-in user, which is what "My
        // referrals" must later list.
        AppDriver.setInviter(dave, SecuredPreference.getInstance().getUserId());

        AppDriver.top(activity).presentFragment(new GemsSettingsActivity());
        assertTrue(AppDriver.waitFor(() -> AppDriver.top(activity) instanceof GemsSettingsActivity));
        assertTrue(AppDriver.clickText(activity, "Your inviter"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Choose your inviter")));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Alice")));
        // The first try finds the server out of reach: an error shows, and the user chooses again.
        String server = System.getProperty("gems.base.url");
        // The requests are pointed at port 1 on the loopback address, where the connection is
        // expected to fail. The old value must be put back before the retry, or every later
        // request would fail too.
        System.setProperty("gems.base.url", "http://127.0.0.1:1");
        assertTrue(AppDriver.clickText(activity, "Alice"));
        AppDriver.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // ProgressDialog is itself an AlertDialog, so the second check keeps the waiting spinner
        // from passing for the error dialog.
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() instanceof AlertDialog && !(AppDriver.shownDialog() instanceof ProgressDialog)));
        ((AlertDialog) AppDriver.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.setProperty("gems.base.url", server);
        assertTrue(AppDriver.clickText(activity, "Alice"));
        AppDriver.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The test waits for Alice's gem balance to read 120, taken as the sign that the
                // server recorded the choice.
                return AppDriver.gemBalance(alice) == 120;
            }
        }));
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Alice was set as an inviter!")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing the success dialog returns to settings, where the next rows are clicked.
        assertTrue(AppDriver.waitFor(() -> AppDriver.top(activity) instanceof GemsSettingsActivity));

        // Your inviter: now Alice, the screen shows her.
        assertTrue(AppDriver.clickText(activity, "Your inviter"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Alice")));
        activity.onBackPressed();
        // My referrals: Dave set this user as his inviter.
        assertTrue(AppDriver.clickText(activity, "My referrals"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Dave")));
    }
}
