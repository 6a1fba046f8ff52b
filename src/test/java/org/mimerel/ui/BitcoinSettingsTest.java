/*
 * Signs in, recovers a wallet and opens the bitcoin settings row. It then checks that the default
 * display unit is bits and switches it to BTC through the unit dialog, checking how 150,000,000
 * satoshis convert before and after the switch. With the network set to offline, it picks the
 * "Always" sync policy. It checks the stored mask, the summary on screen, and that the last
 * broadcast has the sync-state action and reaches a receiver of the BTC wallet store.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.entities.Currency;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.LaunchActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, bitcoin row (BTC on): display unit BTC or bits, sync policy stored and sent to the BTC store. */
@RunWith(RobolectricTestRunner.class)
public class BitcoinSettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void unitChangesAmountsAndSyncPolicyReachesTheStore() throws Exception {
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550009201"));
        assertTrue(AppDriver.recoverBitcoinWallet(activity, "legal winner thank year wave sausage worth useful legal winner thank yellow", "1234"));
        View root = activity.getWindow().getDecorView();
        assertTrue(AppDriver.clickRow(root, "Bitcoin wallet"));

        // In bits, 150,000,000 satoshis divided by 100 gives 1,500,000.
        assertEquals(Currency.BITS, GetGems.btc().getDisplayCurrency());
        assertEquals(1500000, GetGems.btc().getDoubleValue(150000000L).doubleValue(), 0);
        assertTrue(AppDriver.clickRow(root, "Bitcoin display unit"));
        assertTrue(AppDriver.clickRow(AppDriver.dialogView(), "BTC"));
        AppDriver.clickText(AppDriver.dialogView(), "OK");
        assertEquals(Currency.BTC, GetGems.btc().getDisplayCurrency());
        // In BTC, 150,000,000 divided by 100,000,000 gives 1.5; a delta of 0 holds because 1.5 is
        // exact in a double.
        assertEquals(1.5, GetGems.btc().getDoubleValue(150000000L).doubleValue(), 0);
        assertTrue(AppDriver.screenText(activity).contains("BTC"));

        // offline, so that no policy lets the wallet reach for Bitcoin peers
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed device report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(AppDriver.clickRow(root, "Bitcoin sync"));
        assertTrue(AppDriver.clickRow(AppDriver.dialogView(), "Always"));
        AppDriver.clickText(AppDriver.dialogView(), "OK");
        // The "Always" choice is stored as a sync mask of 0.
        assertEquals(0, BitcoinPreference.getInstance().getSyncMask());
        assertTrue(AppDriver.screenText(activity).contains("Always"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Taking the last broadcast assumes the policy change sent the most recent one.
        Intent syncState = sent.get(sent.size() - 1);
        assertEquals("org.mimerel.getgems.bitcoin.sync_state", syncState.getAction());
        boolean storeListens = false;
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(syncState)) {
            // startsWith rather than equals also matches nested or anonymous receivers inside the
            // store, whose names end in a $ suffix; |= keeps the flag true once any receiver
            // matches.
            storeListens |= receiver.getClass().getName().startsWith("org.mimerel.data.stores.BtcWalletDataStore");
        }
        assertTrue(storeListens);
    }
}
