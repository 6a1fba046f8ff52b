package org.mimerel.ui;

import com.activeandroid.query.Select;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.entities.AdChannel;
import org.mimerel.data.entities.ExchangeRate;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.User;
import org.mimerel.messenger.GetGems;
import org.mimerel.testing.AppDriver;
import org.mimerel.util.SharedPrefUtil;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher shows the login screen, sign-in through the bot reaches home, and the syncs after it land in the caches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void signInReachesHomeAndSyncsLandInCaches() throws Exception {
        final int other = AppDriver.registerOtherUser("15550002222", "Bob");
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.screenText(activity).contains("Your phone"));
        assertTrue(AppDriver.signIn(activity, "15550001111"));
        // Balances, transactions, bonuses, rates, ad configuration and users reach their caches.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GetGems.gem().getBalance().getValue() == 100 * 100000000L
                        && new Select().from(Transaction.class).count() == 1
                        && new Select().from(ExchangeRate.class).count() > 0
                        && new Select().from(AdChannel.class).count() == 2
                        && User.isUserExistsByTelegramId(other);
            }
        }));
        // The server offers the app-rate bonus, which lets the rate dialog show.
        assertFalse(SharedPrefUtil.readBoolean(activity, "gem-shared-app-rate", "force-no-dialog", true));
    }
}
