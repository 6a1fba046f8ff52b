/*
 * Walks the wallet's Request screen as a signed-in user. The gem wallet's address must appear as
 * text and as a gemz: QR. The copy, share and request-amount actions must each carry that URI.
 * Started activities are only recorded under Robolectric, so the share chooser and the
 * send-to-chat intent are read back with getNextStartedActivity and inspected. The amount request
 * goes through GemsSendFundsActivity and adds ?amount=25 to the same URI.
 */
package org.mimerel.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's Request button shows the deposit address, its QR, copy, share and a request with an amount. */
@RunWith(RobolectricTestRunner.class)
public class GemsRequestAssetActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void requestShowsAddressQrAndPaymentLink() throws Exception {
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550003001"));
        AppDriver.openWallet(activity);
        activity.findViewById(R.id.menu_item_request).performClick();
        // Waits until the request screen is the top fragment before reading its text.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.top(activity) instanceof GemsRequestAssetActivity;
            }
        }));
        AppDriver.idle();
        String address = org.mimerel.GetGemsLib.getInstance().getGemWallet().getAddress();
        assertTrue(AppDriver.screenText(activity).contains(address + "\n"));
        assertTrue(AppDriver.waitForQr(activity, "gemz:" + address));

        AppDriver.tap(activity.getWindow().getDecorView(), "Request GEMS");
        AppDriver.tapInDialog("Copy address");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the full gemz: URI, not the bare address.
        assertEquals("gemz:" + address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.tapInDialog("My address: ");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, and that inner intent's EXTRA_TEXT carries the URI.
        assertEquals("gemz:" + address, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.tapInDialog("Request amount");
        assertTrue(AppDriver.top(activity) instanceof GemsSendFundsActivity);
        AppDriver.typeKeys(activity, "25");
        activity.findViewById(R.id.confirmTextView).performClick();
        assertTrue(AppDriver.waitForText(activity, "Send request: 25 Gems"));
        // The 25 typed on the keypad becomes the amount parameter of the URI.
        assertTrue(AppDriver.waitForQr(activity, "gemz:" + address + "?amount=25"));
        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.tapInDialog("Send request to chat");
        Intent toChat = shadowOf(activity).getNextStartedActivity();
        // Addressed to the app's own package and with is_address set, so the request goes to a
        // chat inside this app.
        assertEquals(activity.getPackageName(), toChat.getPackage());
        assertTrue(toChat.getBooleanExtra("is_address", false));
        assertEquals("gemz:" + address + "?amount=25", toChat.getStringExtra(Intent.EXTRA_TEXT));
    }
}
