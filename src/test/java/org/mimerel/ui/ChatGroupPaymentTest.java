/*
 * Checks gem payments inside a three-member group chat opened by the signed-in user. Bob and Carol
 * are registered through registerOtherUser and Dave through registerMessengerUser. Only Bob's and
 * Carol's balances are tracked, each measured from its own start, so the test does not rest on
 * starting amounts. The panel, send, confirm and wait helpers come from ChatPaymentTest. Each
 * payment is checked by polling balances and the group's newest message.
 */
package org.mimerel.ui;

import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.getgems.R;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mimerel.ui.ChatPaymentTest.confirm;
import static org.mimerel.ui.ChatPaymentTest.waitForMessage;
import static org.mimerel.ui.ChatPaymentTest.payFromPanel;
import static org.mimerel.ui.ChatPaymentTest.send;
import static org.mimerel.ui.ChatPaymentTest.waitForBalance;

/** Money in a group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupPaymentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    /** Money in a group: pay each and divide over the members who are users, a tip on a message, and a typed amount to one mentioned member. */
    @Test
    public void payInGroup() throws Exception {
        final int bob = AppDriver.registerOtherUser("15550002222", "Bob");
        final int carol = AppDriver.registerOtherUser("15550003333", "Carol");
        int dave = AppDriver.registerMessengerUser("15550004444", "Dave");
        MessagesController.getInstance().getUser(bob).username = "bob";
        // Carol's username starts with Bob's, so the later @bobcat payment must match the whole
        // name: only Carol gains.
        MessagesController.getInstance().getUser(carol).username = "bobcat";
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550001111"));
        double bobStart = AppDriver.gemBalance(bob);
        double carolStart = AppDriver.gemBalance(carol);
        MessagesController.getInstance().createChat("Friends", new ArrayList<>(Arrays.asList(bob, carol, dave)), null, 0, null);
        AppDriver.idle();
        // The new group's id is taken as the number of chats. Its dialog id, passed to
        // waitForMessage below, is the negative of that id.
        int chatId = MessagesController.getInstance().getChats().size();
        GemsChatActivity chat = AppDriver.openChat(activity, "chat_id", chatId);

        // confirmTextView2 with 5 pays each member, so Bob and Carol both gain 5.
        payFromPanel(chat, R.id.confirmTextView2, R.id.text_view_key_5);
        confirm(activity.getString(org.telegram.messenger.R.string.OK));
        assertTrue(waitForBalance(bob, bobStart + 5));
        assertTrue(waitForBalance(carol, carolStart + 5));

        // confirmTextView with 20 divides the amount, so Bob and Carol gain 10 each, 15 in all.
        // The chat shows 10 Gems.
        payFromPanel(chat, R.id.confirmTextView, R.id.text_view_key_2, R.id.text_view_key_0);
        confirm(activity.getString(org.telegram.messenger.R.string.OK));
        assertTrue(waitForBalance(bob, bobStart + 15));
        assertTrue(waitForBalance(carol, carolStart + 15));
        assertTrue(waitForMessage(-chatId, "10 Gems"));

        AppDriver.receiveMessage(bob, chatId, "thanks");
        ListView list = AppDriver.find(chat.fragmentView, ListView.class);
        // Long-presses the last row, which is Bob's "thanks". Its first option must be the tip.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0);
        ShadowAlertDialog options = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.GemsTip), options.getItems()[0]);
        options.clickOnItem(0);
        AppDriver.idle();
        // The tip pays 7 to the message's author with no confirm step. Bob goes from +15 to +22
        // and Carol stays at +15.
        chat.fragmentView.findViewById(R.id.text_view_key_7).performClick();
        chat.fragmentView.findViewById(R.id.confirmTextView).performClick();
        assertTrue(waitForBalance(bob, bobStart + 22));
        assertEquals(carolStart + 15, AppDriver.gemBalance(carol), 0);
        assertTrue(waitForMessage(-chatId, "7 Gems"));

        // Five gems to @bobcat: Carol reaches +20 and Bob stays at +22.
        send(chat, "@bobcat 5 gems");
        confirm(activity.getString(org.telegram.messenger.R.string.OK));
        assertTrue(waitForBalance(carol, carolStart + 20));
        assertEquals(bobStart + 22, AppDriver.gemBalance(bob), 0);
    }

}
