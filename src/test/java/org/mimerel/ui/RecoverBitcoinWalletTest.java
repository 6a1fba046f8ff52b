package org.mimerel.ui;

import android.view.View;
import android.widget.EditText;

import org.bitcoinj.core.Wallet;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.wallet.DeterministicSeed;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: recover wallet refuses words that fail the seed check, and valid words give the wallet they came from. */
@RunWith(RobolectricTestRunner.class)
public class RecoverBitcoinWalletTest {
    private static final String WORDS = "legal winner thank year wave sausage worth useful legal winner thank yellow";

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
        AppDriver.clickMenu(activity, 0, 99);
        assertTrue(AppDriver.clickRow(root, "Set up Bitcoin wallet"));
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.clickText(root, "Recover wallet");
            }
        }));
        AppDriver.find(root, EditText.class).setText(WORDS.replace("yellow", "year"));
        AppDriver.clickMenu(activity, 1, -1);
        assertTrue(AppDriver.dialogText().contains("The recovery phrase is not valid"));
        AppDriver.clickText(AppDriver.dialogView(), "OK");

        AppDriver.find(root, EditText.class).setText(WORDS);
        AppDriver.clickMenu(activity, 1, -1);
        AppDriver.typeInDialog("2468");
        AppDriver.typeInDialog("2468");
        final int me = UserConfig.getClientUserId();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppDriver.serverBtcAddress(other, me) != null;
            }
        }));
        Wallet origin = Wallet.fromSeed(MainNetParams.get(), new DeterministicSeed(Arrays.asList(WORDS.split(" ")), null, "", 0));
        assertEquals(origin.currentReceiveAddress().toString(), AppDriver.serverBtcAddress(other, me));
        assertEquals(origin.currentReceiveAddress().toString(), SpvAPi.getInstance().getDepositAddress().toBlocking().first());
    }
}
