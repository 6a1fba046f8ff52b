package org.mimerel.ui;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertTrue;

/** Wallet jobs J1-J4, each from the home screen against the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    /** Opens the wallet from the Earn tab's balance card. */
    private static View openWallet(LaunchActivity activity, String phone) throws Exception {
        assertTrue(AppDriver.signIn(activity, phone));
        View root = activity.getWindow().getDecorView();
        AppDriver.clickText(root, activity.getString(org.telegram.messenger.R.string.GemsEarn));
        activity.findViewById(org.telegram.messenger.R.id.balanceCard).performClick();
        assertTrue(AppDriver.topScreen(activity) instanceof GemsWalletActivity);
        return root;
    }

    /** J1: balance, rate line and history from the server; pull to refresh shows what came since. */
    @Test
    public void walletShowsBalanceRateAndHistoryAndRefreshes() throws Exception {
        int friend = AppDriver.registerOtherUser("15550001002", "Fred");
        LaunchActivity activity = AppDriver.launch();
        View root = openWallet(activity, "15550001001");
        assertTrue(AppDriver.waitForText(activity, "Sign-up bonus"));
        String text = AppDriver.screenText(activity);
        assertTrue(text, text.contains("100\n") && text.contains("1 GEMS | 0.012 USD") && text.contains("+100"));

        AppDriver.sendGems(friend, UserConfig.getClientUserId(), 7);
        AppDriver.pullToRefresh(root);
        assertTrue(AppDriver.waitForText(activity, "Fred"));
        text = AppDriver.screenText(activity);
        assertTrue(text, text.contains("107\n") && text.contains("+7"));
    }
}
