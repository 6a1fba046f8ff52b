package org.mimerel.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.entities.AdChannel;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.ExchangeRate;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.User;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet settings rows store their values and open their screens; the transaction PIN is set,
 * asked for and turned off, and the BTC one offered with bitcoin on; log out (the PIN first with
 * bitcoin on) clears the stores and shows the login again, and the next user starts clean; events
 * reach the analytics stand-in with the user id set after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static LaunchActivity sActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void settingsRowsPinAndLogOut() throws Exception {
        AppDriver.registerOtherUser("15550007777", "Erin");
        sActivity = AppDriver.launch();
        assertTrue(AppDriver.signIn(sActivity, "15550006666"));
        BaseFragment home = AppDriver.top(sActivity);

        // Overflow: chat settings are the messenger's, the FAQ opens in the browser.
        AppDriver.chooseSubItem(home.actionBar.createMenu().getItem(0), 98);
        assertEquals(SettingsActivity.class, AppDriver.top(sActivity).getClass());
        back();
        AppDriver.chooseSubItem(home.actionBar.createMenu().getItem(0), 97);
        assertEquals(Intent.ACTION_VIEW, shadowOf(sActivity).getNextStartedActivity().getAction());

        AppDriver.chooseSubItem(home.actionBar.createMenu().getItem(0), 99);
        final BaseFragment settings = AppDriver.top(sActivity);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(sActivity);
        assertEquals("settings_viewed", AppDriver.field(firebase, "mLastEventName"));
        assertEquals(SecuredPreference.getInstance().getUserId(), AppDriver.field(firebase, "mUserId"));
        final ListView list = AppDriver.find(settings.fragmentView, ListView.class);
        assertEquals(20, list.getAdapter().getCount());

        boolean showRead = GeneralPreferences.getInstance().getCanShowMessageRead();
        click(list, "Hide read receipts");
        assertNotEquals(showRead, GeneralPreferences.getInstance().getCanShowMessageRead());

        click(list, "Referral link");
        ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ReferralLinkUseCases.getSettingsReferralUrl(sActivity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Currency before = GeneralPreferences.getInstance().getDefaultCurrency();
        click(list, "Default currency");
        assertTrue(AppDriver.waitFor(AppDriver.topIs(sActivity, GemsCurrencySelectActivity.class)));
        ListView currencies = AppDriver.find(AppDriver.top(sActivity).fragmentView, ListView.class);
        int other = before.equals(currencies.getAdapter().getItem(0)) ? 1 : 0;
        AppDriver.clickRow(currencies, other);
        Currency chosen = GeneralPreferences.getInstance().getDefaultCurrency();
        assertEquals(currencies.getAdapter().getItem(other), chosen);
        assertNotEquals(before, chosen);
        assertTrue(AppDriver.rowWithText(list, chosen.getPluralDisplayName()) >= 0);

        click(list, "Your inviter");
        assertTrue(AppDriver.top(sActivity) instanceof GemsUserReferralDetailsActivity);
        back();
        click(list, "My referrals");
        assertTrue(AppDriver.top(sActivity) instanceof GemsUserReferralDetailsActivity);
        back();
        click(list, "Advertising");
        assertTrue(AppDriver.top(sActivity) instanceof GemsAdChannelsSelectActivity);
        back();
        // The keyboard row opens an AppCompatActivity, whose lifecycle library is not in the build.
        assertTrue(AppDriver.rowWithText(list, "Gems keyboard") >= 0);
        click(list, "Set up Bitcoin wallet");
        assertTrue(AppDriver.waitFor(AppDriver.topIs(sActivity, SetupBitcoinWalletActivity.class)));
        back();

        // No PIN yet, so the PIN screen opens at once; the gem PIN is chosen twice.
        click(list, "PIN code");
        ListView pins = AppDriver.find(AppDriver.top(sActivity).fragmentView, ListView.class);
        AppDriver.clickRow(pins, 0);
        AppDriver.typePin("1234");
        AppDriver.typePin("1234");
        assertTrue(GeneralPreferences.getInstance().hasGemTxPinCode());
        assertTrue(SecuredPreference.getInstance().isPinCodeMatch("1234"));
        assertEquals(2, pins.getAdapter().getCount());
        back();
        // Now the PIN is asked first; a wrong one is refused.
        click(list, "PIN code");
        AppDriver.typePin("9999");
        assertTrue(AppDriver.top(sActivity) instanceof GemsSettingsActivity);
        AppDriver.typePin("1234");
        assertTrue(AppDriver.top(sActivity) instanceof PinCodeSettingsActivity);
        pins = AppDriver.find(AppDriver.top(sActivity).fragmentView, ListView.class);
        AppDriver.clickRow(pins, 0);
        assertFalse(GeneralPreferences.getInstance().hasGemTxPinCode());
        back();

        // With bitcoin on, the PIN screen adds the BTC transaction PIN and the bitcoin row leads to its settings.
        BitcoinPreference.getInstance().setEnabled(true);
        click(list, "PIN code");
        pins = AppDriver.find(AppDriver.top(sActivity).fragmentView, ListView.class);
        assertEquals(2, pins.getAdapter().getCount());
        AppDriver.clickRow(pins, 1);
        assertTrue(GeneralPreferences.getInstance().hasBtcTxPinCode());
        back();
        assertTrue(AppDriver.rowWithText(list, "Bitcoin wallet") >= 0);
        // The conversion wallet offers both wallets; the choice is stored and shown.
        click(list, "Exchange currency in chat");
        ListView wallets = AppDriver.find(AppDriver.top(sActivity).fragmentView, ListView.class);
        assertEquals(2, wallets.getAdapter().getCount());
        AppDriver.clickRow(wallets, 1);
        assertTrue(GeneralPreferences.getInstance().getFiatConvertWallet() instanceof BtcWallet);

        // Log out from the settings menu; with bitcoin on, the PIN comes first.
        String firstUser = SecuredPreference.getInstance().getUserId();
        AppDriver.logOut(settings, "1234");
        assertTrue(AppDriver.screenText(sActivity).contains("Your phone"));
        assertEquals(0, new Select().from(Transaction.class).count());
        assertEquals(0, new Select().from(ExchangeRate.class).count());
        assertEquals(0, new Select().from(AdChannel.class).count());
        assertEquals(0, new Select().from(User.class).count());

        // The next phone on this device starts clean, and so does the one after a second log out.
        for (String phone : new String[]{"15550006667", "15550006668"}) {
            assertTrue(AppDriver.signIn(sActivity, phone));
            assertFalse(GeneralPreferences.getInstance().hasGemTxPinCode());
            assertFalse(GeneralPreferences.getInstance().hasBtcTxPinCode());
            assertFalse(GeneralPreferences.getInstance().hasBtcPinCode());
            assertFalse(BitcoinPreference.getInstance().isEnabled());
            assertEquals(before, GeneralPreferences.getInstance().getDefaultCurrency());
            assertNotEquals(firstUser, SecuredPreference.getInstance().getUserId());
            assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return new Select().from(Transaction.class).count() == 1;
                }
            }));
            assertTrue(AppDriver.waitForText(AppDriver.openWallet(sActivity).getParentActivity(), "Sign-up bonus"));
            firstUser = SecuredPreference.getInstance().getUserId();
            back();
            AppDriver.chooseSubItem(AppDriver.top(sActivity).actionBar.createMenu().getItem(0), 99);
            AppDriver.logOut(AppDriver.top(sActivity), null);
            assertTrue(AppDriver.screenText(sActivity).contains("Your phone"));
            assertEquals(0, new Select().from(Transaction.class).count());
        }
    }

    private static void click(ListView list, String rowText) {
        int position = AppDriver.rowWithText(list, rowText);
        assertTrue(rowText, position >= 0);
        AppDriver.clickRow(list, position);
    }

    private static void back() {
        sActivity.onBackPressed();
        AppDriver.idle();
    }
}
