/*
 * Three separate checks of wallet rules, each launching the app. forgetApp after each test keeps
 * state from leaking into the next. One pastes clipboard text into the send-to-address screen and
 * looks at the screen or dialog that follows. Another types amounts on the send screen and reads
 * the dialog raised on confirm. The last feeds transactions dated by months ago into the history
 * adapter and reads its header ids and header text.
 */
package org.mimerel.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.GemURI;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.messenger.GetGems;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet's rules: the send screen's parsing, the send presenter's amount checks, history months. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {
    /**
     * A send target, and a second address set as the wallet's own so the self-send rule can be
     * hit.
     */
    private static final String ADDRESS = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
    private static final String OWN = "1JwSSubhmg6iPtRjtyqhUYYH7bZg3Lfy1T";

    @After
    public void forgetApp() throws Exception {
        // Runs after each test, so the next launch starts from a forgotten app.
        AppDriver.forgetApp();
    }

    /** Pastes the text on a fresh send screen of the gem wallet; returns the screen that follows. */
    private static Object paste(LaunchActivity activity, String text) {
        Bundle args = new Bundle();
        // The type argument names the gem currency, so the paste starts from the gem wallet's send
        // screen.
        args.putString("type", GetGems.gem().getCurrency().getName());
        activity.presentFragment(new GemsSendToAddressActivity(args));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("a", text));
        // The tap reads the clipboard. idle() lets the screen either push the send-funds screen or
        // raise an alert before the top fragment is read.
        activity.findViewById(R.id.textViewTapAddress).performClick();
        AppDriver.idle();
        return AppDriver.top(activity);
    }

    /** Plain address, gem link with amount and label, bitcoin link; text with no address; own address. */
    @Test
    public void sendScreenParsesAddressesAndLinks() throws Exception {
        LaunchActivity activity = AppDriver.launch();
        GetGems.gem().setAddress(OWN);

        assertTrue(((GemsSendFundsActivity) paste(activity, ADDRESS)).getWallet() instanceof GemWallet);
        // A gemz link with amount and label still gives the gem wallet.
        assertTrue(((GemsSendFundsActivity) paste(activity, "gemz:" + ADDRESS + "?amount=2.5&label=Shop")).getWallet() instanceof GemWallet);
        // The label becomes the title "Send to Shop", and the amount 2.5 shows unchanged for gems.
        assertTrue(AppDriver.screenText(activity).startsWith("Send to Shop\n2.5\n"));
        assertTrue(((GemsSendFundsActivity) paste(activity, "bitcoin:" + ADDRESS + "?amount=0.01")).getWallet() instanceof BtcWallet);
        // The bitcoin amount 0.01 shows as 10000, a factor of 1,000,000. The screen's bitcoin unit
        // is therefore a millionth of a bitcoin.
        assertTrue(AppDriver.screenText(activity).startsWith("Send funds\n10000\n"));

        // On a failed paste the send-to-address screen stays on top, and a dialog says why.
        assertTrue(paste(activity, "pay me") instanceof GemsSendToAddressActivity);
        assertTrue(AppDriver.dialogText().contains("No Gems address in the clipboard"));
        // A link to OWN, the address set above, is rejected even though it parses.
        assertTrue(paste(activity, "gemz:" + OWN) instanceof GemsSendToAddressActivity);
        assertTrue(AppDriver.dialogText().contains("You cannot send to your own address"));
    }

    /** Confirm on the send screen with 0 gems, then 1 gem: the presenter's own alerts; 2 gems pass them. */
    @Test
    public void sendPresenterChecksTheAmount() throws Exception {
        LaunchActivity activity = AppDriver.launch();
        // Parallel arrays: an empty entry, 1 and 2 each map to the alert expected for them. null
        // means neither amount alert may appear.
        String[] amounts = {"", "1", "2"};
        String[] alerts = {"Enter a valid amount", "Not enough Gems", null};
        for (int i = 0; i < amounts.length; i++) {
            // A new send screen each round keeps typed keys from piling onto the last round's
            // amount.
            activity.presentFragment(GemsSendFundsActivity.newInstance(new GemURI("gemz:" + ADDRESS)));
            AppDriver.typeKeys(activity, amounts[i]);
            activity.findViewById(R.id.confirmTextView).performClick();
            AppDriver.idle();
            String dialog = AppDriver.dialogText();
            // The dialog text is the assertion message, so a failure shows the alert that did
            // appear. For 2, the check only rules out the two amount alerts.
            assertTrue(dialog, alerts[i] == null ? !dialog.contains("amount") && !dialog.contains("Not enough") : dialog.contains(alerts[i]));
            // Dismisses whichever dialog appeared before the next round.
            AppDriver.tapInDialog("OK");
        }
    }

    /**
     * Rows of this month sit under the list header; every other month, also this month of last
     * year, gets a header of its own.
     */
    @Test
    public void historyGroupsByMonth() throws Exception {
        AppDriver.launch();
        Calendar now = Calendar.getInstance();
        // Two transactions this month, one a month back and one twelve months back. Their ids
        // follow these positions.
        long[] monthsAgo = {0, 0, 1, 12};
        List<Transaction> list = new ArrayList<>();
        for (int i = 0; i < monthsAgo.length; i++) {
            Calendar time = Calendar.getInstance();
            // Calendar.add moves the year as needed, so 12 months ago is this same month of last
            // year.
            time.add(Calendar.MONTH, (int) -monthsAgo[i]);
            Transaction.Builder builder = new Transaction.Builder();
            builder.setId(i);
            builder.setCurrency(Currency.GEM);
            builder.setType("RECEIVE");
            builder.setTimestamp(time.getTimeInMillis());
            list.add(builder.build());
        }
        // TransactionAdapter is an inner class, so it needs an enclosing GemsWalletActivity
        // instance.
        GemsWalletActivity.TransactionAdapter adapter = new GemsWalletActivity().new TransactionAdapter();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With a custom header set, the four transactions are read below at positions 1 to 4.
        adapter.setCustomHeaderView(new View(parent.getContext()));
        adapter.insertItems(list);

        // -1 means no header of their own: both rows of this month sit under the list header.
        assertEquals(-1, adapter.generateHeaderId(1));
        assertEquals(-1, adapter.generateHeaderId(2));
        // The month-old row gets a header, and the year-old row a different one although its
        // month-of-year is the same. The header id therefore has to tell years apart.
        assertTrue(adapter.generateHeaderId(3) != -1 && adapter.generateHeaderId(4) != adapter.generateHeaderId(3));
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(parent);
        // Binding the header for position 4 shows the year-old row's month, so its text starts
        // with last year's number.
        adapter.onBindHeaderViewHolder(header, 4);
        String text = ((TextView) header.itemView.findViewById(org.mimerel.getgems.R.id.textView)).getText().toString();
        assertTrue(text, text.startsWith(String.valueOf(now.get(Calendar.YEAR) - 1)));
    }
}
