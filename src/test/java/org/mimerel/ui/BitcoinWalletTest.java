/*
 * Drives the bitcoin side of the wallet end to end. It signs in, turns bitcoin on and credits an
 * incoming payment of 1000000 satoshi. It then checks the wallet's balance row, the request
 * screen's address and QR, and a send of 2000 bits to a fixed address. Broadcasts are collected
 * through AppDriver before the send, so the transaction the app produces can be taken apart
 * afterwards with bitcoinj. Each step builds on the one before: the received balance is what the
 * send spends.
 */
package org.mimerel.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.bitcoinj.core.Coin;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionOutput;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.messenger.GetGems;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.LaunchActivity;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet, receive and send on the bitcoin side: the SPV wallet turned on through the setup use
 * case, no peers; the test plays the network's part (a payment in, the broadcast out).
 */
@RunWith(RobolectricTestRunner.class)
public class BitcoinWalletTest {
    /**
     * Receiving address for the send. It is put on the clipboard for the send screen and later
     * matched against the address string of each output.
     */
    private static final String TO = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before the test launches the app.
        AppDriver.startServer();
    }

    @Test
    public void bitcoinSideShowsRequestsAndSends() throws Exception {
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550005001"));
        AppDriver.enableBitcoin();
        AppDriver.receiveBitcoin(1000000);
        // Taken before the send; once the send is done, the last element of this list is read as
        // the app's transaction.
        List<Transaction> broadcasts = AppDriver.catchBroadcasts();
        AppDriver.openWallet(activity);
        AppDriver.find(activity.getWindow().getDecorView(), ActionBarMenuItem.class).performClick();
        // 1000000 satoshi shows as 10000 bits, since one bit is 100 satoshi.
        boolean shown = AppDriver.waitForText(activity, "BITS received") && AppDriver.waitForText(activity, "+10000\n");
        assertTrue(AppDriver.screenText(activity), shown);
        // 10000 bits is 0.01 BTC; at the 430.5 USD rate shown that is 4.305 USD, displayed as 4.3.
        assertTrue(AppDriver.screenText(activity).contains("10000\n4.3 USD\n1 BTC | 430.5 USD\n"));

        activity.findViewById(R.id.menu_item_request).performClick();
        assertTrue(AppDriver.waitFor(AppDriver.topIs(activity, GemsRequestAssetActivity.class)));
        // The QR must encode a bitcoin: URI of the wallet's own address.
        assertTrue(AppDriver.waitForQr(activity, "bitcoin:" + GetGems.btc().getAddress()));
        assertTrue(AppDriver.screenText(activity).contains(GetGems.btc().getAddress() + "\n"));
        activity.findViewById(R.id.backImageView).performClick();

        activity.findViewById(R.id.menu_item_send).performClick();
        assertTrue(AppDriver.waitFor(AppDriver.topIs(activity, GemsSendToAddressActivity.class)));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("a", TO));
        // The address is set on the clipboard just before this tap, which is where the send screen
        // picks it up.
        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.typeKeys(activity, "2000");
        activity.findViewById(R.id.confirmTextView).performClick();
        // The condition is handed to waitFor as a Callable rather than checked once; OK is tapped
        // only after the dialog names both the amount and the address.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.dialogText().contains("Send 2000 BITS to " + TO);
            }
        }));
        AppDriver.tapInDialog("OK");
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.dialogText().contains("BITS sent");
            }
        }));
        Transaction sent = broadcasts.get(broadcasts.size() - 1);
        // Sums every output paying TO, since the transaction can also carry change back to the
        // wallet; 2000 bits must come to exactly 200000 satoshi.
        Coin paid = Coin.ZERO;
        for (TransactionOutput output : sent.getOutputs()) {
            if (TO.equals(output.getScriptPubKey().getToAddress(sent.getParams()).toString())) {
                paid = paid.add(output.getValue());
            }
        }
        assertEquals(Coin.valueOf(200000), paid);
        // verify throws, failing the test, when the first input's script does not satisfy the
        // output it spends.
        sent.getInput(0).verify();
        AppDriver.tapInDialog("OK");
        // From 10000, a send of 2000 would leave 8000; the expected 7950 means another 50 bits
        // left the wallet with the send.
        assertTrue(AppDriver.waitForText(activity, "-2000\n") && AppDriver.waitForText(activity, "7950\n"));
    }

}
