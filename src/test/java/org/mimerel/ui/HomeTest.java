package org.mimerel.ui;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.LaunchActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home has its three tabs and shared search; its overflow opens the settings, a chat and a profile open as the wallet's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void homeHasThreeTabsSearchSettingsChatAndProfile() throws Exception {
        final int other = AppDriver.registerOtherUser("15550004444", "Carol");
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550003333"));
        BaseFragment home = AppDriver.top(activity);
        assertTrue(home instanceof GemMainActivity);
        ViewPager pager = AppDriver.find(activity.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Contacts Chats Earn", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        // Home opens on the chats tab, whose filter item opens the chat type list.
        home.actionBar.createMenu().getItem(GemMainActivity.FILTER_ITEM).performClick();
        assertTrue(AppDriver.shownDialog() instanceof BottomSheet);
        AppDriver.shownDialog().dismiss();

        // The shared search field narrows the contacts tab.
        pager.setCurrentItem(0);
        AppDriver.idle();
        home.actionBar.createMenu().getItem(100).performClick();
        home.actionBar.createMenu().getItem(100).getSearchField().setText("zz");
        AppDriver.idle();
        assertFalse(AppDriver.screenText(activity).contains("Carol"));
        home.actionBar.createMenu().getItem(100).getSearchField().setText("Car");
        AppDriver.idle();
        assertTrue(AppDriver.screenText(activity).contains("Carol"));
        home.actionBar.closeSearchField();

        // Overflow: Settings opens the wallet settings.
        AppDriver.chooseSubItem(home.actionBar.createMenu().getItem(0), 99);
        assertTrue(AppDriver.top(activity) instanceof GemsSettingsActivity);
        activity.onBackPressed();
        AppDriver.idle();

        // A chat from the chats tab opens as the wallet's chat screen, its header as the wallet's profile.
        SendMessagesHelper.getInstance().sendMessage("hello", other, null, null, false, false, null, null, null);
        pager.setCurrentItem(1);
        AppDriver.idle();
        BaseFragment chatsTab = (BaseFragment) AppDriver.field(((List<?>) AppDriver.field(home, "mTabs")).get(1), "mFragment");
        assertTrue(chatsTab instanceof GemsMessagesActivity);
        ListView chats = AppDriver.find(chatsTab.fragmentView, ListView.class);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (chats.getAdapter().getItemId(i) == other) {
                AppDriver.clickRow(chats, i);
            }
        }
        BaseFragment chat = AppDriver.top(activity);
        assertTrue(chat instanceof GemsChatActivity);
        chat.actionBar.performClick();
        AppDriver.idle();
        assertTrue(AppDriver.top(activity) instanceof GemsProfileActivity);
    }
}
