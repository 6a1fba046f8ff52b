/*
 * Checks that showing the recovery phrase passes a notice and then a PIN dialog, where a wrong PIN
 * keeps the words hidden and the right PIN shows the wallet's words.
 */
package org.mimerel.ui;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bitcoin settings, recovery phrase: the don't-show notice, then the PIN (a wrong one refused), then the wallet's own words. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryPassphraseTest {
    private static final String WORDS = "legal winner thank year wave sausage worth useful legal winner thank yellow";

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void rightPinShowsTheWalletsWordsWrongPinIsRefused() throws Exception {
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550009301"));
        // A wallet is restored from known words with PIN 1234, so the expected phrase and the
        // right PIN are both known.
        assertTrue(AppDriver.recoverBitcoinWallet(activity, WORDS, "1234"));
        View root = activity.getWindow().getDecorView();
        assertTrue(AppDriver.clickRow(root, "Bitcoin wallet"));
        assertTrue(AppDriver.clickRow(root, "Recovery phrase"));
        // The notice opens as a separate activity, and its OK view must be answered before the PIN
        // dialog appears.
        assertTrue(AppDriver.answerStartedActivity(activity, org.mimerel.getgems.R.id.okTextView));

        AppDriver.typeInDialog("9999");
        // The shorter wait bounds how long the test spends proving that the words never appear.
        assertFalse(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.screenText(activity).contains(WORDS);
            }
        }, 1000));
        // After the refusal, the PIN dialog stays open for a second try.
        assertTrue(AppDriver.dialogView() != null);
        AppDriver.typeInDialog("1234");
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.screenText(activity).contains(WORDS);
            }
        }));
    }
}
