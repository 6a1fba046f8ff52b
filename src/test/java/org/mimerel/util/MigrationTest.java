/*
 * Builds the state an install at version 473 leaves behind, then relaunches. A first sign-in
 * supplies the device auth and user id that make up the old pin token. A bitcoinj wallet from
 * fixed seed words is then encrypted with that token plus the PIN and saved where the migration
 * reads it. After the relaunch, the test enters a wrong PIN in the dialog and then the right one.
 * It checks that the wallet's receive address reaches the server, the PIN is stored, the seed
 * words come back, and bitcoin is enabled.
 */
package org.mimerel.util;

import android.content.Context;

import org.bitcoinj.core.Wallet;
import org.bitcoinj.crypto.KeyCrypterScrypt;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.wallet.DeterministicSeed;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.UserConfig;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An old install (version 473, its wallet file encrypted with the server's pin token and
 * the PIN) gets the PIN prompt on the home screen; a wrong PIN is told so, the right one migrates
 * the wallet and sends its address.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * Seed words for the old wallet. The final assertion expects the migrated passphrase to equal
     * this string.
     */
    private static final String WORDS = "legal winner thank year wave sausage worth useful legal winner thank yellow";

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void pinOnHomeScreenMigratesTheOldWallet() throws Exception {
        final int other = AppDriver.registerOtherUser("15550009502", "Olga");
        assertTrue(AppDriver.signIn(AppDriver.launch(), "15550009501"));
        Context context = RuntimeEnvironment.getApplication();
        // Uses the device auth and user id saved by the sign-in above, plus the MD5 of 4321, so
        // the sign-in must come first.
        String token = AppDriver.oldVersionPinToken(SecuredPreference.getInstance().getDeviceAuth(context),
                SecuredPreference.getInstance().getUserId(), Utils.MD5("4321"));
        // The receive address compared at the end comes from this wallet, built from the seed
        // words alone.
        Wallet old = Wallet.fromSeed(MainNetParams.get(), new DeterministicSeed(Arrays.asList(WORDS.split(" ")), null, "", 0));
        KeyCrypterScrypt crypter = new KeyCrypterScrypt();
        // The key is derived from the token and the PIN joined together, so decryption needs both
        // the token and 4321.
        old.encrypt(crypter, crypter.deriveKey(token + "4321"));
        File dir = new File(context.getApplicationInfo().dataDir, "wallet");
        dir.mkdirs();
        // Saved under the data directory's wallet folder with the file name the migration reads.
        old.saveToFile(new File(dir, "GetGems.wallet"));
        // Recording 473 as the latest version makes the next launch treat the install as one to
        // migrate.
        SharedPrefUtil.saveInt(context, "gem-shared", MigrationController.LATEST_VERSION_KEY, 473);
        UserConfig.loadConfig();

        AppDriver.launch();
        // A wrong PIN first. The alert must match the app's incorrect-PIN string exactly.
        AppDriver.typeInDialog("1111");
        final String incorrect = context.getString(R.string.GemsPinCodeIncorrect);
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return incorrect.equals(AppDriver.alertMessage());
            }
        }));
        // Dismissing the alert lets the PIN dialog take the second try.
        assertTrue(AppDriver.clickDialogText("OK"));
        AppDriver.typeInDialog("4321");
        final int me = UserConfig.getClientUserId();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Done once the server reports this user's bitcoin address as seen by Olga and the
                // stored PIN matches 4321.
                return AppDriver.serverBtcAddress(other, me) != null && SecuredPreference.getInstance().isPinCodeMatch("4321");
            }
        }));
        assertEquals(old.currentReceiveAddress().toString(), AppDriver.serverBtcAddress(other, me));
        // getPassphrase returns an Observable, and toBlocking().first() waits for its first value.
        assertEquals(WORDS, SpvAPi.getInstance().getPassphrase(null).toBlocking().first());
        assertTrue(BitcoinPreference.getInstance().isEnabled());
    }
}
