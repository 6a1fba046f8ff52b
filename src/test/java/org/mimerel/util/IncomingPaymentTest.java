/*
 * Watches the wallet's local cache, its stored balance and the row count of the Transaction table,
 * while another user pays and then messages. A transfer on the server alone does not change the
 * cache, and neither does a plain message. Only a message built by the service messenger's send
 * format leads to a resync, after which balance and history count catch up together.
 */
package org.mimerel.util;

import com.activeandroid.query.Select;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.GetGemsLib;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Transaction;
import org.mimerel.messenger.GetGems;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A payment message from another user makes the wallet resync its balance and history. */
@RunWith(RobolectricTestRunner.class)
public class IncomingPaymentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void incomingPaymentMessageResyncsTheWallet() throws Exception {
        int bob = AppDriver.registerOtherUser("15550002222", "Bob");
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550001111"));
        // A fresh sign-in starts at 100 gems with one history entry.
        assertTrue(waitForCache(100, 1));

        AppDriver.sendGems(bob, UserConfig.getClientUserId(), 7);
        AppDriver.receiveMessage(bob, 0, "plain words about 7 gems");
        // Plain text that mentions gems is not a payment message, so the cache stays at 100 though
        // the server holds 107. Balances are in base units, so gems are scaled by COIN.
        assertEquals(100 * CoinWrapper.COIN.getValue(), GetGems.gem().getBalance().getValue());

        // generateSendString builds the payment message, whose arrival should bring the cache to
        // 107 gems and two entries.
        AppDriver.receiveMessage(bob, 0, GetGemsLib.getInstance().getServiceMessenger().generateSendString("I sent you 7 Gems", "Join"));
        assertTrue(waitForCache(107, 2));
        AppDriver.sendGems(bob, UserConfig.getClientUserId(), 12);
        AppDriver.receiveMessage(bob, 0, GetGemsLib.getInstance().getServiceMessenger().generateSendString("I sent you 12 Gems", "Join"));
        // The second payment adds 12: 107 + 12 = 119, with a third entry.
        assertTrue(waitForCache(119, 3));
    }

    /** The cached gem balance and the number of cached history entries. */
    private static boolean waitForCache(final long gems, final int transactions) throws Exception {
        return AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GetGems.gem().getBalance().getValue() == gems * CoinWrapper.COIN.getValue()
                        && new Select().from(Transaction.class).count() == transactions;
            }
        });
    }
}
