/*
 * Walks the "New wallet" branch of the bitcoin setup. It taps through the notice activity, reads
 * the generated seed words from the screen and checks them with the wallet's own validator. It
 * then sets a PIN and waits until bitcoin is enabled and the server holds an address. That address
 * must equal the app's deposit address, and the stored phrase must equal the words shown.
 */
package org.mimerel.ui;

import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings, bitcoin row (BTC off), new wallet: notice, seed words, new PIN, wallet on and its address sent. */
@RunWith(RobolectricTestRunner.class)
public class SetupBitcoinWalletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void generatedWalletIsEnabledAndItsAddressSent() throws Exception {
        final int other = AppDriver.registerOtherUser("15550009002", "Olga");
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550009001"));
        final View root = activity.getWindow().getDecorView();
        AppDriver.clickMenu(activity, 0, 99);
        assertTrue(AppDriver.clickRow(root, "Set up Bitcoin wallet"));
        // The click is retried until the "New wallet" button has appeared and accepts it.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.clickText(root, "New wallet");
            }
        }));
        assertTrue(AppDriver.clickText(root, "Create recovery phrase"));
        // The notice activity starts asynchronously, so answering its OK view is retried until it
        // succeeds.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppDriver.answerStartedActivity(activity, org.mimerel.getgems.R.id.okTextView);
            }
        }));
        // The words are read from the screen so they can be compared with the passphrase the
        // wallet later returns.
        String words = ((TextView) root.findViewById(org.mimerel.getgems.R.id.passphraseTextView)).getText().toString();
        assertTrue(SpvAPi.isPassphraseValid(words));

        AppDriver.clickMenu(activity, 1, -1);
        // The PIN is typed twice, once to choose it and once to confirm it.
        AppDriver.typeInDialog("1234");
        AppDriver.typeInDialog("1234");
        final int me = UserConfig.getClientUserId();
        // Enabling the wallet and sending its address both finish later, so the test polls until
        // both have happened.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BitcoinPreference.getInstance().isEnabled() && AppDriver.serverBtcAddress(other, me) != null;
            }
        }));
        assertEquals(SpvAPi.getInstance().getDepositAddress().toBlocking().first(), AppDriver.serverBtcAddress(other, me));
        assertEquals(words, SpvAPi.getInstance().getPassphrase(null).toBlocking().first());
    }
}
