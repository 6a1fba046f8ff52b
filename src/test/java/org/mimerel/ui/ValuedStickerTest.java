/*
 * Signs in, appends two documents with fixed ids to the installed GemsStickers pack, and picks
 * each one in a chat with Bob. After each pick it waits for Bob's balance: 105 after the 5-gem
 * sticker, then 106 after the 1-gem one. Each step must land before the next pick, and both
 * messages must arrive in send order. A sticker Bob sends back is expected to state its value in
 * the message text.
 */
package org.mimerel.ui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.StickerCell;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mimerel.ui.ChatPaymentTest.waitForBalance;

/** A valued sticker is paid for and then sent; an incoming one shows its value. */
@RunWith(RobolectricTestRunner.class)
public class ValuedStickerTest {

    /**
     * Document ids the app treats as valued stickers. The trailing values match the balance steps
     * asserted below.
     */
    private static final long DEAD_FISH = 148916222778409263L;   // 1 gem
    private static final long MUSHROOM = 148916222778409265L;    // 5 gems

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void valuedStickerPaysThenSends() throws Exception {
        final int bob = AppDriver.registerOtherUser("15550002222", "Bob");
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550001111"));
        TLRPC.InputStickerSet input = new TLRPC.InputStickerSet();
        input.short_name = "GemsStickers";
        TLRPC.TL_messages_stickerSet set = StickersQuery.findStickerSet(input);
        // MUSHROOM goes in first, so index 0 in the panel picks it and index 1 picks DEAD_FISH.
        // The test relies on the panel keeping this order.
        set.documents.add(sticker(MUSHROOM));
        set.documents.add(sticker(DEAD_FISH));
        StickersQuery.setInstalled(set, true);

        GemsChatActivity chat = AppDriver.openChat(activity, "user_id", bob);
        chooseSticker(chat, 0);
        // The payment must reach Bob's balance before the second sticker is chosen. 105 is the
        // step for the 5-gem sticker, and 106 adds the 1-gem one.
        assertTrue(waitForBalance(bob, 105));
        chooseSticker(chat, 1);
        assertTrue(waitForBalance(bob, 106));
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessagesController.getInstance().getMessages(bob).size() == 2;
            }
        }));
        // Index 1 is the second message sent, so its document id must be DEAD_FISH.
        assertEquals(DEAD_FISH, MessagesController.getInstance().getMessages(bob).get(1).messageOwner.media.document.id);

        // The message from Bob has empty text and becomes index 2, after the two sent ones. Its
        // messageText must mention 5 Gems.
        AppDriver.receiveMessage(bob, 0, "", sticker(MUSHROOM));
        ArrayList<MessageObject> messages = MessagesController.getInstance().getMessages(bob);
        assertTrue(messages.get(2).messageText.toString().contains("5 Gems"));
    }

    /**
     * Each call builds a new document, so the pack and the received message hold separate objects
     * with the same id.
     */
    private static TLRPC.Document sticker(long id) {
        TLRPC.Document document = new TLRPC.Document();
        document.id = id;
        return document;
    }

    /**
     * Opens the sticker panel through the button with the gallery icon, then clicks the child at
     * index in the first StickerCell's parent. idle() after each click lets posted UI work run
     * before the next lookup.
     */
    private static void chooseSticker(GemsChatActivity chat, int index) {
        AppDriver.findImage(chat.fragmentView, android.R.drawable.ic_menu_gallery).performClick();
        AppDriver.idle();
        StickerCell cell = AppDriver.find(chat.fragmentView, StickerCell.class);
        ((android.view.ViewGroup) cell.getParent()).getChildAt(index).performClick();
        AppDriver.idle();
    }
}
