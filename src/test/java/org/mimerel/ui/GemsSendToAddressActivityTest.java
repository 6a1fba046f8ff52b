/*
 * Sends gems from the wallet to another registered user's address, pasted from the clipboard, with
 * a transaction PIN turned on. The flow goes from the wallet's Send button to the address screen
 * and then to the keypad in GemsSendFundsActivity. A dialog then takes the PIN, and the app
 * returns to the wallet with its new balance. A second attempt above the remaining balance must
 * end in an alert, with no change to the friend's balance.
 */
package org.mimerel.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's Send button, a pasted address, an amount, the PIN: the gems go to that address. */
@RunWith(RobolectricTestRunner.class)
public class GemsSendToAddressActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void pastedAddressGetsTheAmount() throws Exception {
        int friend = AppDriver.registerOtherUser("15550004002", "Hana");
        // Fetched before launch so the address can be put on the clipboard and matched in the
        // confirmation text.
        String friendAddress = AppDriver.gemAddress(friend);
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550004001"));
        // A transaction PIN, set as the PIN settings screen sets it; the camera allowed (there is none).
        GeneralPreferences.getInstance().setHasGemTxPinCode(true);
        SecuredPreference.getInstance().setPinCode("1234");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.openWallet(activity);
        activity.findViewById(R.id.menu_item_send).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.top(activity) instanceof GemsSendToAddressActivity);

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("a", friendAddress));
        // Tapping the address field picks up the clipboard's address and moves on to the amount
        // screen.
        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.top(activity) instanceof GemsSendFundsActivity);
        AppDriver.typeKeys(activity, "30");
        activity.findViewById(R.id.confirmTextView).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Send 30 Gems to " + friendAddress));
        // Entering 1234 in the dialog's field is all it takes; no button is pressed before the
        // wait for the sent message.
        AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("1234");
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.dialogText().contains("Gems sent");
            }
        }));
        AppDriver.tapInDialog("OK");
        assertTrue(AppDriver.top(activity) instanceof GemsWalletActivity);
        // 70 is left of 100 after sending 30, and the history row shows -30.
        assertTrue(AppDriver.waitForText(activity, "70\n") && AppDriver.waitForText(activity, "-30\n"));
        // The friend goes from 100 to 130.
        assertEquals(130, AppDriver.gemBalance(friend), 0);

        // More than is left: the send screen's own alert, nothing is withdrawn.
        activity.findViewById(R.id.menu_item_send).performClick();
        AppDriver.idle();
        // The clipboard still holds the friend's address from the first send.
        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.idle();
        // 500 is above the 70 left.
        AppDriver.typeKeys(activity, "500");
        activity.findViewById(R.id.confirmTextView).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Insufficient funds"));
        // The friend stays at 130.
        assertEquals(130, AppDriver.gemBalance(friend), 0);
    }
}
