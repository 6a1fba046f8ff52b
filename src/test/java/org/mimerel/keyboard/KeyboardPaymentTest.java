package org.mimerel.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.galrotor.interfaces.IUser;
import org.galrotor.keyboard.library.keyboard.KeyboardSwitcher;
import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.views.pincodeview.PinCodeView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.mimerel.getgems.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ContactsController;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mimerel.ui.ChatPaymentTest.waitForBalance;

/** Paying from the keyboard in another app's text field. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPaymentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void payFromTheKeyboard() throws Exception {
        final int bob = AppDriver.registerOtherUser("15550002222", "Bob");
        LaunchActivity launcher = AppDriver.launch();
        assertTrue(AppDriver.signIn(launcher, "15550001111"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);

        ContactsController.Contact eve = new ContactsController.Contact();
        eve.first_name = "Eve";
        eve.phones.add("+15550005555");
        ContactsController.getInstance().phoneBookContacts.add(eve);
        Keyboard keyboard = new Keyboard();

        keyboard.pay("Bob", "5");
        assertTrue(waitForBalance(bob, 105));
        assertTrue(keyboard.waitForField("5 Gems"));

        keyboard.pay("Eve", "3");
        assertTrue(keyboard.waitForField(launcher.getString(R.string.KeyboardInviteUserViralText, "Eve", "3 Gems", "").trim()));
        assertEquals(105, AppDriver.gemBalance(bob), 0);

        GeneralPreferences.getInstance().setHasGemTxPinCode(true);
        GeneralPreferences.getInstance().save(launcher);
        SecuredPreference.getInstance().setPinCode("1234");
        keyboard.pay("Bob", "7");
        keyboard.enterPin("9999");
        keyboard.enterPin("1234");
        assertTrue(waitForBalance(bob, 112));
        assertTrue(keyboard.waitForField("7 Gems"));
    }

    /** The keyboard service over a text field of another app. */
    static class Keyboard {
        final LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        final EditText field;
        final ViewGroup root;
        final Activity activity;

        Keyboard() throws Exception {
            Activity app = activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout screen = new LinearLayout(app);
            screen.setOrientation(LinearLayout.VERTICAL);
            field = new EditText(app);
            screen.addView(field);
            root = (ViewGroup) ime.onCreateInputView();
            screen.addView(root);
            app.setContentView(screen);
            EditorInfo info = new EditorInfo();
            java.lang.reflect.Field connection = android.inputmethodservice.InputMethodService.class.getDeclaredField("mStartedInputConnection");
            connection.setAccessible(true);
            connection.set(ime, field.onCreateInputConnection(info));
            ime.onStartInput(info, false);
            ime.onStartInputView(info, false);
            AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return root.getChildAt(1).getVisibility() == View.VISIBLE;
                }
            });
        }

        /** Opens the payment strip, picks the contact and confirms the amount. */
        void pay(String name, String amount) throws Exception {
            pick(name);
            type(amount);
            confirm();
        }

        /** Opens the payment strip and picks the contact; returns the names the list showed. */
        List<String> pick(String name) throws Exception {
            assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return strip().getChildCount() == 0;
                }
            }));
            ime.onCodeInput(KeyboardSwitcher.CODE_PAYKEY, "paykey");
            final ListView contacts = waitForView(ListView.class);
            assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0;
                }
            }));
            List<String> names = new ArrayList<>();
            for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                names.add(((IUser) contacts.getAdapter().getItem(i)).getDisplayName());
            }
            contacts.performItemClick(null, names.indexOf(name), 0);
            AppDriver.idle();
            return names;
        }

        View confirmButton() {
            return AppDriver.findImage(root, org.galrotor.R.drawable.pk_done_white_24dp);
        }

        void confirm() throws Exception {
            assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return confirmButton() != null && confirmButton().getAlpha() == 1f;
                }
            }));
            confirmButton().performClick();
            AppDriver.idle();
        }

        ViewGroup strip() {
            return (ViewGroup) root.getChildAt(1);
        }

        void type(String keys) {
            for (char key : keys.toCharArray()) {
                ime.onCodeInput(key, String.valueOf(key));
            }
            AppDriver.idle();
        }

        private PinCodeView mLastPinView;

        /** Types the PIN into the next PIN block that shows. */
        void enterPin(String pin) throws Exception {
            assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    PinCodeView view = AppDriver.find(root, PinCodeView.class);
                    return view != null && view != mLastPinView;
                }
            }));
            mLastPinView = AppDriver.find(root, PinCodeView.class);
            type(pin);
        }

        boolean waitForField(final String text) throws Exception {
            return AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return field.getText().toString().contains(text);
                }
            });
        }

        <T extends View> T waitForView(final Class<T> type) throws Exception {
            AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppDriver.find(root, type) != null;
                }
            });
            return AppDriver.find(root, type);
        }
    }
}
