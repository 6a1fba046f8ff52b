package org.mimerel.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet from the Earn tab's balance card, against the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    /** Balance, rate line and history under month headers from the server; pull to refresh shows what came since. */
    @Test
    public void walletShowsBalanceRateAndHistoryAndRefreshes() throws Exception {
        int friend = AppDriver.registerOtherUser("15550001002", "Fred");
        // The user's wallet was made 40 days ago, with its sign-up bonus.
        AppDriver.backdateHistory(AppDriver.registerOtherUser("15550001001", "Walt"), 40);
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.signIn(activity, "15550001001"));
        assertTrue(AppDriver.openWallet(activity) instanceof GemsWalletActivity);
        assertTrue(AppDriver.waitForText(activity, "Sign-up bonus"));
        String text = AppDriver.screenText(activity);
        assertTrue(text, text.contains("100\n") && text.contains("1 GEMS | 0.012 USD") && text.contains("+100"));
        // Within the half hour after that sync the rates come from the cache.
        Object rates = AppDriver.runUseCase(UseCaseFactory.getInstance().createGetExchangeRates());
        assertTrue(rates instanceof List && !((List<?>) rates).isEmpty());

        AppDriver.sendGems(friend, UserConfig.getClientUserId(), 7);
        AppDriver.pullToRefresh(activity.getWindow().getDecorView());
        assertTrue(AppDriver.waitForText(activity, "from Fred") && AppDriver.waitForText(activity, "107\n"));
        assertTrue(AppDriver.screenText(activity).contains("+7"));

        // The earlier month's row has its month's header above it; this month's row has none.
        View bonus = AppDriver.recyclerRow(activity, "Sign-up bonus");
        RecyclerView history = (RecyclerView) bonus.getParent();
        // Bitmaps are left out: the test's canvas copies them without clipping.
        Canvas canvas = new Canvas(Bitmap.createBitmap(history.getWidth(), history.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            }
        };
        history.draw(canvas);
        String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 40 * 86400000L));
        int headers = 0;
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            headers += shadowOf(canvas).getDrawnTextEvent(i).text.contains(month) ? 1 : 0;
        }
        assertEquals(1, headers);
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            assertEquals(row == bonus, history.getLayoutManager().getTopDecorationHeight(row) > 0);
        }
    }
}
