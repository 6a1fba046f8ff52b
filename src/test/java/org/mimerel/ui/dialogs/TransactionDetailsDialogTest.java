/*
 * Signs a user in and has Gina send 12 gems through the server. It then opens the wallet, taps the
 * +12 history row once Gina's row shows, and reads the dialog that opens.
 */
package org.mimerel.ui.dialogs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertTrue;

/** A wallet history row opens its details. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void historyRowShowsAmountCounterpartAndType() throws Exception {
        int friend = AppDriver.registerOtherUser("15550002002", "Gina");
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550002001"));
        AppDriver.sendGems(friend, UserConfig.getClientUserId(), 12);
        AppDriver.openWallet(activity);
        // Waiting for Gina's row ensures the history has synced before +12 is tapped.
        assertTrue(AppDriver.waitForText(activity, "from Gina"));
        AppDriver.tap(activity.getWindow().getDecorView(), "+12");
        String text = AppDriver.dialogText();
        // The whole dialog text is the failure message, so a miss shows what the dialog held
        // instead.
        assertTrue(text, text.contains("Gina") && text.contains("12 Gems received"));
    }
}
