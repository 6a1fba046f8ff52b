/*
 * Tests gem payments in one-to-one chats and holds the static helpers the group test reuses. The
 * test pays Bob by typed text and by keypad, then tries an amount above the balance. It then pays
 * Dave, who is registered through registerMessengerUser. Each step checks balances, alerts or the
 * newest chat message. Each wait helper returns AppDriver.waitFor's result for a polled condition,
 * so callers assert on the boolean.
 */
package org.mimerel.ui;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.getgems.R;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Money inside a private chat between accounts of the stand-ins; helpers for the other chat tests. */
@RunWith(RobolectricTestRunner.class)
public class ChatPaymentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    /** Money in a private chat: typed amount, attach panel, more than the balance, a receiver who is no user. */
    @Test
    public void payInPrivateChats() throws Exception {
        final int bob = AppDriver.registerOtherUser("15550002222", "Bob");
        int dave = AppDriver.registerMessengerUser("15550004444", "Dave");
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550001111"));

        GemsChatActivity chat = AppDriver.openChat(activity, "user_id", bob);
        send(chat, "10 gems");
        // Bob is expected at 110 after 10 gems, so he starts from 100.
        assertTrue(waitForBalance(bob, 110));
        assertTrue(waitForMessage(bob, "10 Gems"));

        payFromPanel(chat, R.id.confirmTextView, R.id.text_view_key_2, R.id.text_view_key_5);
        // Keypad 2 then 5 enters 25, so 110 + 25 = 135.
        assertTrue(waitForBalance(bob, 135));
        assertTrue(waitForMessage(bob, "25 Gems"));

        send(chat, "500 gems");
        // 500 is more than the sender holds. The insufficient-funds alert shows and Bob's balance
        // stays at 135.
        assertTrue(waitForAlert(activity.getString(R.string.GemsTransactionInsufficentFunds)));
        assertEquals(135, AppDriver.gemBalance(bob), 0);

        activity.onBackPressed();
        chat = AppDriver.openChat(activity, "user_id", dave);
        send(chat, "3 gems");
        // Dave is no user, so an alert names him, yet the 3 Gems message still lands in the chat.
        assertTrue(waitForAlert(activity.getString(R.string.SendGemsFailSentViral, "Dave")));
        assertTrue(waitForMessage(dave, "3 Gems"));
    }

    /**
     * Retries until a dialog is shown and a view with the button's text has been clicked in it, so
     * a dialog that opens late is still handled.
     */
    static void confirm(final String button) throws Exception {
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.shownDialog() != null && AppDriver.clickText(AppDriver.shownDialog().getWindow().getDecorView(), button);
            }
        }));
    }

    /** Opens the gem panel from the attach menu, types the keys and presses the button. */
    static void payFromPanel(GemsChatActivity chat, int button, int... keys) {
        // The attach button is found by its plus drawable, then the Gems item in the dialog it
        // opens.
        AppDriver.findImage(chat.fragmentView, android.R.drawable.ic_input_add).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.clickText(AppDriver.shownDialog().getWindow().getDecorView(), "Gems"));
        AppDriver.idle();
        // Keys are clicked in the given order, so 2 then 5 makes 25.
        for (int key : keys) {
            chat.fragmentView.findViewById(key).performClick();
        }
        chat.fragmentView.findViewById(button).performClick();
        AppDriver.idle();
    }

    /**
     * Sets the chat input and taps the send-gems icon. The idle call in between lets the screen
     * react to the new text before the tap.
     */
    static void send(GemsChatActivity chat, String text) {
        AppDriver.find(chat.fragmentView, EditText.class).setText(text);
        AppDriver.idle();
        AppDriver.findImage(chat.fragmentView, R.drawable.ic_currency_send_gems).performClick();
    }

    /** Waits until the dialog's newest message holds the text. */
    static boolean waitForMessage(final long dialogId, final String text) throws Exception {
        return AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<MessageObject> messages = MessagesController.getInstance().getMessages(dialogId);
                // The newest message is the list's last element; an empty list counts as not yet.
                return !messages.isEmpty() && messages.get(messages.size() - 1).messageText.toString().contains(text);
            }
        });
    }

    public static boolean waitForBalance(final int userId, final double balance) throws Exception {
        return AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Compares with ==, so the expected balance must be exactly the value gemBalance
                // returns.
                return AppDriver.gemBalance(userId) == balance;
            }
        });
    }

    static boolean waitForAlert(final String text) throws Exception {
        return AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches any part of the shown dialog's text.
                return AppDriver.dialogText().contains(text);
            }
        });
    }
}
