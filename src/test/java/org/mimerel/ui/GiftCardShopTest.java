/*
 * Buys gift cards from the Earn tab's shop and follows the balance through each purchase, starting
 * from 1000 gems. A first card for 400 is bought after a plain confirmation, leaving 600, and its
 * coupon code must reach the gem transaction history. The same card is bought again behind a PIN,
 * leaving 200. An 800 card then fails for lack of funds. Each details screen is built by hand from
 * the intent the shop started, and the launcher is paused and resumed by hand after each one
 * finishes.
 */
package org.mimerel.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.Transaction;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earn "Buy Gift Cards" lists the coupons; buying one (after the confirmation, or the PIN when set) pays its price and shows success; too little balance ends in an alert. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardShopTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before startServer so it is in place when the server starts; the balances below
        // count down from 1000.
        System.setProperty("walletserver.initialGems", "1000");
        AppDriver.startServer();
    }

    @Test
    public void buyGiftCard() throws Exception {
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550005001"));
        ViewPager pager = AppDriver.find(activity.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(2);
        AppDriver.idle();
        assertTrue(AppDriver.clickText(activity, "Buy Gift Cards"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.findText(activity.getWindow().getDecorView(), "Coffee House 5") != null));
        assertTrue(AppDriver.clickText(activity, "Coffee House 5"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The shop only records the intent; the details screen is built and set up from it here.
        final GiftCardDetailsActivity details = Robolectric.buildActivity(GiftCardDetailsActivity.class, intent).setup().get();
        assertTrue(AppDriver.clickText(details, "400 Gems"));
        AppDriver.idle();
        assertTrue(AppDriver.dialogText().contains("Buy Coffee House 5 for 400 Gems?"));
        assertTrue(AppDriver.clickDialogText("OK"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Your coupon code is in the transaction details.")));
        // 1000 - 400 = 600.
        assertTrue(AppDriver.waitFor(() -> GetGems.gem().getDoubleValue().intValue() == 600));
        details.finish();
        // The launcher comes back to the front.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);

        // The purchase, with its coupon code, is in the history the wallet screen lists.
        assertTrue(AppDriver.waitFor(() -> {
            // toBlocking().first() takes the first list the query emits. The loop stops at the
            // first Coffee House 5 purchase and passes only when it carries a code.
            for (Transaction transaction : Transaction.findByCurrency(Currency.GEM).toBlocking().first()) {
                if (transaction.getProduct() != null && "Coffee House 5".equals(transaction.getProduct().getName())) {
                    return transaction.getProduct().getCode() != null;
                }
            }
            return false;
        }));

        // With a PIN set, the purchase asks for it (taken at the fourth digit); a wrong one buys nothing.
        GeneralPreferences.getInstance().setHasGemTxPinCode(true);
        SecuredPreference.getInstance().setPinCode("1234");
        assertTrue(AppDriver.clickText(activity, "Coffee House 5"));
        GiftCardDetailsActivity again = Robolectric.buildActivity(GiftCardDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(AppDriver.clickText(again, "400 Gems"));
        AppDriver.idle();
        // With the PIN on, the buy opens a MaterialDialog whose text field takes the code.
        MaterialDialog pin = (MaterialDialog) ShadowDialog.getLatestDialog();
        final EditText input = AppDriver.find(pin.getWindow().getDecorView(), EditText.class);
        input.setText("0000");
        // Refused: the field shakes and is emptied.
        assertTrue(AppDriver.waitFor(() -> input.getText().length() == 0));
        // The wrong code charges nothing: the balance is still 600 and the dialog stays open for
        // another try.
        assertEquals(600, GetGems.gem().getDoubleValue().intValue());
        assertTrue(pin.isShowing());
        input.setText("1234");
        // The right code buys the card: 600 - 400 = 200.
        assertTrue(AppDriver.waitFor(() -> GetGems.gem().getDoubleValue().intValue() == 200));
        again.finish();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);

        // Too little left for the 800 card.
        assertTrue(AppDriver.clickText(activity, "Book Store 10"));
        final GiftCardDetailsActivity expensive = Robolectric.buildActivity(GiftCardDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // 800 is more than the 200 left, so the alert shows and the balance stays at 200.
        assertTrue(AppDriver.clickText(expensive, "800 Gems"));
        AppDriver.idle();
        assertTrue(AppDriver.dialogText().contains("Insufficient funds"));
        assertEquals(200, GetGems.gem().getDoubleValue().intValue());
    }
}
