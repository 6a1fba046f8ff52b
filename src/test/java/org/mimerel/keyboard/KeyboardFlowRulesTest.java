package org.mimerel.keyboard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.galrotor.PayKey;
import org.galrotor.animation.HeightAnimation;
import org.galrotor.keyboard.library.keyboard.KeyboardSwitcher;
import org.galrotor.views.CurrencyInputTextView;
import org.galrotor.views.pincodeview.PinCodeView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ContactsController;
import org.telegram.ui.LaunchActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard payment's rules: contact order, amount limits, block order with a PIN and its three tries, amounts
 * above the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardFlowRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void keyboardFlowRules() throws Exception {
        int bob = AppDriver.registerOtherUser("15550002222", "Bob");
        AppDriver.registerOtherUser("15550003333", "carol");
        LaunchActivity launcher = AppDriver.launch();
        assertTrue(AppDriver.signIn(launcher, "15550001111"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        ContactsController.Contact eve = new ContactsController.Contact();
        eve.first_name = "Eve";
        eve.phones.add("+15550005555");
        ContactsController.getInstance().phoneBookContacts.add(eve);
        PayKey.getInstance().setMinTransactionValue(new BigDecimal(2)).setMaxTransactionValue(new BigDecimal(500));
        final KeyboardPaymentTest.Keyboard keyboard = new KeyboardPaymentTest.Keyboard();

        // The strip's height animation ends at its end height, also for a change that is no multiple of its steps.
        View box = new View(keyboard.activity);
        ((ViewGroup) keyboard.field.getParent()).addView(box, new ViewGroup.LayoutParams(10, 0));
        new HeightAnimation(box, 0, 103).animate(new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(103, box.getLayoutParams().height);

        // Names sort case-sensitively: phone book and messenger contacts together.
        assertEquals(Arrays.asList("Bob", "Eve", "carol"), keyboard.pick("Bob"));
        assertConfirm(keyboard, "0", false);
        assertConfirm(keyboard, "1", false);
        assertConfirm(keyboard, "2", true);
        assertConfirm(keyboard, "501", false);
        assertConfirm(keyboard, "300", true);
        keyboard.confirm();
        // 300 is within the limits but above the balance of 100: the server refuses, a failure block shows.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return keyboard.strip().getChildCount() == 4;
            }
        }));
        assertTrue(AppDriver.screenText(keyboard.activity).contains("NOT_ENOUGH_FUNDS"));
        assertEquals(100, AppDriver.gemBalance(bob), 0);
        keyboard.ime.onCodeInput(KeyboardSwitcher.CODE_PAYKEY, "paykey");

        GeneralPreferences.getInstance().setHasGemTxPinCode(true);
        SecuredPreference.getInstance().setPinCode("1234");
        keyboard.pay("Bob", "5");
        keyboard.enterPin("1111");
        keyboard.enterPin("2222");
        keyboard.enterPin("3333");
        final String failed = "Transaction Failed";
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(keyboard.activity).contains(failed);
            }
        }));
        // The blocks in the order they came: contact, amount, three PIN tries, failure.
        List<Class<? extends View>> order = Arrays.<Class<? extends View>>asList(ListView.class, CurrencyInputTextView.class, PinCodeView.class, PinCodeView.class, PinCodeView.class);
        for (int i = 0; i < order.size(); i++) {
            assertNotNull(find(keyboard.strip().getChildAt(i), order.get(i)));
        }
        assertEquals(order.size() + 1, keyboard.strip().getChildCount());
        assertEquals(100, AppDriver.gemBalance(bob), 0);
    }

    private static void assertConfirm(KeyboardPaymentTest.Keyboard keyboard, String amount, boolean shown) {
        for (int i = 0; i < 4; i++) {
            keyboard.ime.onCodeInput(KeyboardSwitcher.CODE_DELETE, "delete");
        }
        keyboard.type(amount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View confirm = keyboard.confirmButton();
        assertEquals(amount, shown, confirm != null && confirm.getAlpha() == 1f);
    }

    /** Like AppDriver.find, for views whose strip entry may be hidden. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
