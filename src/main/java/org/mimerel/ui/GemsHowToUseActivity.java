/*
 * Builds a static screen in code: an action bar with a back button, and a vertical list of header
 * and text cells inside a ScrollView. The two arrays are read side by side, with the title at
 * index i above the text at index i. Nothing changes after createView.
 */
package org.mimerel.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;

/**
 * Short instructions for each part of the wallet: a title and an explanation per part.
 */
public class GemsHowToUseActivity extends BaseFragment {

    /**
     * These are the resource ids of the section titles. Index i pairs with TEXTS[i], so both
     * arrays must keep the same length and order.
     */
    private static final int[] TITLES = {org.mimerel.getgems.R.string.GemMainTitleChats,
            org.mimerel.getgems.R.string.GemsWallet, org.mimerel.getgems.R.string.GemsEarn,
            org.mimerel.getgems.R.string.SettingsKeyboardTitle};

    /**
     * These are plain strings, not resources, so unlike the titles they cannot have per-locale
     * resource variants.
     */
    private static final String[] TEXTS = {
            "Type an amount with its currency in a chat, such as 5 gems, 0.001 btc or $2, and tap the currency button to send it. In a group, mention the people who should get it.",
            "The wallet shows your balance and transactions. Request funds with your QR code, or send to an address by scanning its QR code or pasting it.",
            "Collect the daily airdrop, follow ad channels and invite friends to earn Gems.",
            "Enable the Gems keyboard to send money from any app."};

    @Override
    public View createView(Context context) {
        actionBar.setBackgroundColor(Theme.HEADER_COLOR);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GemsHowToUse", org.mimerel.getgems.R.string.GemsHowToUse));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The action bar reports its back button as id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The loop runs over TITLES.length and indexes TEXTS with the same i. A shorter TEXTS
        // throws ArrayIndexOutOfBoundsException, and extra entries in TEXTS are never shown.
        for (int i = 0; i < TITLES.length; i++) {
            HeaderCell headerCell = new HeaderCell(context);
            headerCell.setText(context.getString(TITLES[i]));
            linearLayout.addView(headerCell);
            TextInfoPrivacyCell textCell = new TextInfoPrivacyCell(context);
            textCell.setText(TEXTS[i]);
            linearLayout.addView(textCell);
        }
        // A ScrollView holds a single child, hence the wrapping LinearLayout; it lets the sections
        // scroll when they are taller than the screen.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(linearLayout);
        fragmentView = scrollView;
        return fragmentView;
    }
}
