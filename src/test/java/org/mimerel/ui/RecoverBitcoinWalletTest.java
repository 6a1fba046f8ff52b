/*
 * Drives the bitcoin wallet setup through its "Recover wallet" branch against the test server,
 * then logs out and signs the same phone in again to check the recovery path a known address
 * forces. A phrase that fails the seed check is refused before any PIN is asked. The valid phrase
 * is compared with a wallet built here straight from the same words, so the server's copy and the
 * app's deposit address must match that wallet's first receive address. After the second sign-in,
 * a valid but foreign phrase is refused, and the right one gives a working wallet that sees
 * payments.
 */
package org.mimerel.ui;

import android.view.View;
import android.widget.EditText;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.Wallet;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.wallet.DeterministicSeed;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recover wallet refuses words that fail the seed check, and valid words give the wallet they
 * came from; once the server knows its address, only that wallet's words restore it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverBitcoinWalletTest {
    private static final String WORDS = "legal winner thank year wave sausage worth useful legal winner thank yellow";
    private static final String OTHER_WORDS = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void validWordsGiveTheSameFirstAddressInvalidAreRefused() throws Exception {
        final int other = AppDriver.registerOtherUser("15550009102", "Olga");
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550009101"));
        final View root = activity.getWindow().getDecorView();
        // Menu entry 99 leads to the settings list, where the bitcoin row is clicked next.
        AppDriver.clickMenu(activity, 0, 99);
        assertTrue(AppDriver.clickRow(root, "Set up Bitcoin wallet"));
        // The click is retried until the "Recover wallet" button has appeared and accepts it.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.clickText(root, "Recover wallet");
            }
        }));
        // Changing only the last word keeps a list of real words that still fails the seed check,
        // so the first dialog must be the "not valid" one.
        AppDriver.find(root, EditText.class).setText(WORDS.replace("yellow", "year"));
        AppDriver.clickMenu(activity, 1, -1);
        assertTrue(AppDriver.dialogText().contains("The recovery phrase is not valid"));
        AppDriver.clickText(AppDriver.dialogView(), "OK");

        AppDriver.find(root, EditText.class).setText(WORDS);
        AppDriver.clickMenu(activity, 1, -1);
        // The new PIN is typed twice, once to choose it and once to confirm it.
        AppDriver.typeInDialog("2468");
        AppDriver.typeInDialog("2468");
        final int me = UserConfig.getClientUserId();
        // Sending the address to the server runs asynchronously, so this polls until the server
        // holds an address for this user.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppDriver.serverBtcAddress(other, me) != null;
            }
        }));
        // A null seed, an empty passphrase and a zero creation time make bitcoinj derive the
        // wallet from the words alone, giving a reference independent of the app.
        Wallet origin = Wallet.fromSeed(MainNetParams.get(), new DeterministicSeed(Arrays.asList(WORDS.split(" ")), null, "", 0));
        assertEquals(origin.currentReceiveAddress().toString(), AppDriver.serverBtcAddress(other, me));
        // toBlocking().first() waits for the observable's first value, so the app's deposit
        // address is read after it exists.
        assertEquals(origin.currentReceiveAddress().toString(), SpvAPi.getInstance().getDepositAddress().toBlocking().first());

        // The same phone starts anew: the server knows the wallet's address, so other valid words
        // are refused and its own words restore a wallet that runs and takes a payment.
        assertTrue(AppDriver.waitFor(AppDriver.topIs(activity, GemsSettingsActivity.class)));
        // With bitcoin on, logging out asks for the PIN first, so the PIN chosen above is passed.
        AppDriver.logOut(AppDriver.top(activity), "2468");
        assertTrue(AppDriver.signIn(activity, "15550009101"));
        // The bitcoin row now leads straight to the recovery.
        AppDriver.clickMenu(activity, 0, 99);
        assertTrue(AppDriver.clickRow(root, "Set up Bitcoin wallet"));
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Enter your recovery phrase:")));
        AppDriver.find(root, EditText.class).setText(OTHER_WORDS);
        AppDriver.clickMenu(activity, 1, -1);
        // The phrase is checked against the address the server holds, which completes later, hence
        // the polling.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.dialogText().contains("Wrong recovery phrase");
            }
        }));
        AppDriver.clickText(AppDriver.dialogView(), "OK");
        AppDriver.find(root, EditText.class).setText(WORDS);
        AppDriver.clickMenu(activity, 1, -1);
        // Typing must wait until the PIN dialog and its input field exist.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.dialogView() != null && AppDriver.find(AppDriver.dialogView(), EditText.class) != null;
            }
        }));
        // The restored wallet takes a new PIN, 1357, unrelated to the PIN of the first session.
        AppDriver.typeInDialog("1357");
        AppDriver.typeInDialog("1357");
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BitcoinPreference.getInstance().isEnabled();
            }
        }));
        assertEquals(origin.currentReceiveAddress().toString(), SpvAPi.getInstance().getDepositAddress().toBlocking().first());
        AppDriver.receiveBitcoin(50000);
        // Coin.valueOf counts satoshis; the ESTIMATED balance also counts a payment that is not
        // yet confirmed.
        assertEquals(Coin.valueOf(50000), SpvAPi.getInstance().getWallet().toBlocking().first().getBalance(Wallet.BalanceType.ESTIMATED));
        // Found payments to its later addresses move the watched addresses on, so it keeps finding them.
        List<Address> addresses = new ArrayList<>();
        // The loop runs 201 times (i from 0 to 200), so indices 100 and 200 both exist.
        for (int i = 0; i <= 200; i++) {
            addresses.add(origin.freshReceiveAddress());
        }
        AppDriver.receiveBitcoin(50000, addresses.get(100));
        // Paying index 100 and then checking that index 200 counts as the wallet's own shows the
        // watched range moved past the found payment.
        assertTrue(SpvAPi.getInstance().getWallet().toBlocking().first().isPubKeyHashMine(addresses.get(200).getHash160()));
    }
}
