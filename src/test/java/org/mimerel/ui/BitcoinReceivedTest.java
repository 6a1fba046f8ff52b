/*
 * Signs in, recovers a bitcoin wallet from a seed phrase and PIN, marks the first chain download
 * as done, then feeds the wallet a fake pending incoming transaction. It polls the shadow
 * notification manager until notification 3 appears and checks its text. It then reads the intent
 * inside the notification's PendingIntent and starts a new LaunchActivity with it, as a tap on the
 * notification would. Last, it waits until that screen shows the balance line and the received
 * amount.
 */
package org.mimerel.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.bitcoinj.core.Coin;
import org.bitcoinj.core.Wallet;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.testing.FakeTxBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.testing.AppDriver;
import org.mimerel.util.SharedPrefUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coins received by the wallet give a system notification whose intent opens the BTC wallet. */
@RunWith(RobolectricTestRunner.class)
public class BitcoinReceivedTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void receivedCoinsNotifyAndOpenTheBtcWallet() throws Exception {
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550009401"));
        // The test stops here if recovery fails, since every later step needs a loaded wallet.
        assertTrue(AppDriver.recoverBitcoinWallet(activity, "legal winner thank year wave sausage worth useful legal winner thank yellow", "1234"));
        // as after the first chain download, which the peer network would have done
        SharedPrefUtil.saveBoolean(RuntimeEnvironment.getApplication(), "spv-shared", "spv-initial-sync-done", true);
        // toBlocking().first() blocks until the wallet observable emits, so the fake transaction
        // goes to a wallet that is already loaded.
        Wallet wallet = SpvAPi.getInstance().getWallet().toBlocking().first();
        // 150000 satoshis at 100 satoshis per bit is 1500 bits, the figure the assertions below
        // expect; paying to the current receive address makes it count as incoming.
        wallet.receivePending(FakeTxBuilder.createFakeTx(MainNetParams.get(), Coin.valueOf(150000), wallet.currentReceiveAddress()), null);

        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls for it before reading it.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).getNotification(3) != null;
            }
        }));
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("You received 1500 BITS", shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the wrapped intent without firing the PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());

        // setup() runs the activity through create, start and resume before the screen text is
        // read.
        final LaunchActivity opened = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String screen = AppDriver.screenText(opened);
                return screen.contains("1 BTC |") && screen.contains("+1500");
            }
        }));
    }
}
