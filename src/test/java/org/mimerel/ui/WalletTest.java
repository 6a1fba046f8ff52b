package org.mimerel.ui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertTrue;

/** J1: the wallet from the Earn tab's balance card, against the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    /** Balance, rate line and history from the server; pull to refresh shows what came since. */
    @Test
    public void walletShowsBalanceRateAndHistoryAndRefreshes() throws Exception {
        int friend = AppDriver.registerOtherUser("15550001002", "Fred");
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550001001"));
        assertTrue(AppDriver.openWallet(activity) instanceof GemsWalletActivity);
        assertTrue(AppDriver.waitForText(activity, "Sign-up bonus"));
        String text = AppDriver.screenText(activity);
        assertTrue(text, text.contains("100\n") && text.contains("1 GEMS | 0.012 USD") && text.contains("+100"));

        AppDriver.sendGems(friend, UserConfig.getClientUserId(), 7);
        AppDriver.pullToRefresh(activity.getWindow().getDecorView());
        assertTrue(AppDriver.waitForText(activity, "from Fred") && AppDriver.waitForText(activity, "107\n"));
        assertTrue(AppDriver.screenText(activity).contains("+7"));
    }
}
