/*
 * Drives the app against a server started once for the class. It signs a user in, marks one pack
 * as installed, and opens the stock stickers screen from the gems settings screen. It then checks
 * which packs the purchase list shows and how a row lays out in right-to-left. Finally it buys a
 * pack and checks that it is installed, leaves the list and brings the gem balance to 25.
 */
package org.mimerel.ui;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.messenger.GetGems;
import org.mimerel.testing.AppDriver;
import org.mimerel.ui.cells.StickerPurchaseItemCell;
import org.telegram.messenger.LocaleController;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.StickersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sticker shop lists the packs not yet installed; buying one pays and installs it, and it leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the class's test, so the sign-in and purchase below go to a server that
        // is already listening.
        AppDriver.startServer();
    }

    @Test
    public void installedPacksLeftOutBoughtPackInstalled() throws Exception {
        final LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550007001"));
        // Gem Food is installed already, through the messenger.
        TLRPC.TL_inputStickerSetShortName food = new TLRPC.TL_inputStickerSetShortName();
        food.short_name = "GemFood";
        // findStickerSet looks the pack up by its short name. Marking it installed before the shop
        // opens is what keeps Gem Food out of the list in the null check below.
        StickersQuery.setInstalled(StickersQuery.findStickerSet(food), true);

        // The host settings' stickers entry, as GemsSettingsActivity opens it.
        GemsSettingsActivity settings = new GemsSettingsActivity();
        AppDriver.top(activity).presentFragment(settings);
        // The request is for the stock StickersActivity, but the next assertion expects
        // GemsStickersActivity on top.
        settings.presentFragment(new StickersActivity());
        assertTrue(AppDriver.top(activity) instanceof GemsStickersActivity);
        // Waiting for Gem Animals first proves the list has loaded. Without it, the Gem Food null
        // check could pass on a list that is still empty.
        assertTrue(AppDriver.waitFor(AppDriver.shows(activity, "Gem Animals")));
        assertNull(AppDriver.findText(activity.getWindow().getDecorView(), "Gem Food"));
        // In a right-to-left locale a row's name keeps clear of its icon.
        LocaleController.isRTL = true;
        StickerPurchaseItemCell cell = new StickerPurchaseItemCell(activity);
        LocaleController.isRTL = false;
        // findText returns the row's text view, whose parent is the StickerPurchaseItemCell. The
        // new right-to-left cell takes that row's purchase item.
        cell.setStickersSet(((StickerPurchaseItemCell) AppDriver.findText(activity.getWindow().getDecorView(), "Gem Animals").getParent()).getPurchaseItem(), false);
        // An exact width of 720 and an unspecified height, then layout at the measured height,
        // give both child views real bounds to compare.
        cell.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        cell.layout(0, 0, 720, cell.getMeasuredHeight());
        // mTextView and mImageView are private fields read by reflection. In right-to-left, the
        // name must end at or before the icon's left edge.
        assertTrue(((View) AppDriver.field(cell, "mTextView")).getRight() <= ((View) AppDriver.field(cell, "mImageView")).getLeft());

        assertTrue(AppDriver.tapRow(activity, "Gem Animals"));
        // Tapping the row opens a dialog, and its Add Stickers button is what pays for the pack.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Add Stickers")));
        assertTrue(AppDriver.clickDialogText("Add Stickers"));
        AppDriver.idle();
        // Paying and installing finish asynchronously. The pack is found by name once it is
        // installed, and only after that is its row expected to vanish.
        assertTrue(AppDriver.waitFor(() -> StickersQuery.getStickerSetByName("GemAnimals") != null));
        assertTrue(AppDriver.waitFor(() -> AppDriver.findText(activity.getWindow().getDecorView(), "Gem Animals") == null));
        // intValue drops any fraction of the double balance before the comparison with 25.
        assertEquals(25, GetGems.gem().getDoubleValue().intValue());
    }
}
