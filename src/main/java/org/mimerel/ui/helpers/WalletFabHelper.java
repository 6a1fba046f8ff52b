/*
 * Wires a floating action menu with two buttons, send and request, to a listener supplied by the
 * caller, and handles showing, hiding and closing the menu. The constructor looks up the menu and
 * both buttons inside the given container and installs their click handlers. Each click goes
 * through notifyListener, which calls the matching listener method and then closes the menu.
 * setWallet recolors the menu button and relabels both buttons for the wallet's currency.
 * onBackPressed lets a host close an open menu before it handles back itself.
 */
package org.mimerel.ui.helpers;

import android.content.Context;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.util.FabHideHelper;
import org.telegram.messenger.R;

public class WalletFabHelper {

    private final Context mContext;
    private FloatingActionMenu mFloatingActionMenu;
    private FloatingActionButton mSendFAb;
    private FloatingActionButton mRequestFAb;
    private FabHideHelper mFabHideHelper;
    /**
     * Package-private and may stay null; clicks then only close the menu.
     */
    FabItemClickListener mItemClickListener;

    public WalletFabHelper(View fabContainer) {
        mContext = fabContainer.getContext();
        init(fabContainer);
    }

    public void setItemClickListener(FabItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * The container must hold views with the ids menu, menu_item_send and menu_item_request; if
     * one is missing, its field stays null and the following setColor or setOnClickListener call
     * throws a NullPointerException.
     */
    private void init(View fabContainer) {
        mFloatingActionMenu = (FloatingActionMenu)fabContainer.findViewById(R.id.menu);
        mSendFAb = (FloatingActionButton)fabContainer.findViewById(R.id.menu_item_send);
        mRequestFAb = (FloatingActionButton)fabContainer.findViewById(R.id.menu_item_request);

        mSendFAb.setColorNormal(0xFF2196F3);
        mSendFAb.setColorPressed(0xFFBF360C);
        mRequestFAb.setColorNormal(0xFF4CAF50);
        mRequestFAb.setColorPressed(0xFF0D5302);

        mSendFAb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyListener(0);
            }
        });

        mRequestFAb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyListener(1);
            }
        });

        // Wraps the whole menu, so hideFAB, showFAB and isFabHidden act on the menu rather than on
        // one item.
        mFabHideHelper = new FabHideHelper(mFloatingActionMenu);
    }

    /**
     * Index 0 means send and 1 means request, matching the two click handlers; any other value
     * calls nothing. The menu is closed in every case, even when no listener is set.
     */
    private void notifyListener(int item) {
        if (mItemClickListener != null) {
            if (item == 0) {
                mItemClickListener.onSendClick();
            } else if (item == 1) {
                mItemClickListener.onRequestClick();
            }
        }
        collapseContent(true);
    }

    public void hideFAB(boolean animated) {
        mFabHideHelper.hideFloatingButton(true);
    }

    public void showFAB(boolean animated) {
        mFabHideHelper.hideFloatingButton(false);
    }

    public boolean isFabHidden(){
        return mFabHideHelper.isFloatingButtonHidden();
    }

    /**
     * Bitcoin wallets get the btc color pair on the menu button, and every other wallet type falls
     * back to the default FAB colors. w must not be null, because its display currency is read on
     * both paths. The upper-cased symbol is fed into both label format strings.
     */
    public void setWallet(Wallet w) {
        if (w instanceof BtcWallet) {
            mFloatingActionMenu.setMenuButtonColorNormalResId(org.mimerel.getgems.R.color.btc);
            mFloatingActionMenu.setMenuButtonColorPressedResId(org.mimerel.getgems.R.color.pressed_btc);
        } else {
            mFloatingActionMenu.setMenuButtonColorNormalResId(org.mimerel.getgems.R.color.fab_main);
            mFloatingActionMenu.setMenuButtonColorPressedResId(org.mimerel.getgems.R.color.fab_main_pressed);
        }
        String currencyMenuText = w.getDisplayCurrency().getSymbol().toUpperCase();
        mSendFAb.setLabelText(mContext.getString(org.mimerel.getgems.R.string.GemsSendCurrencyTitle, currencyMenuText));
        mRequestFAb.setLabelText(mContext.getString(org.mimerel.getgems.R.string.GemsRequestCurrencyTitle, currencyMenuText));
    }

    /**
     * Does nothing when the menu is null or already closed.
     */
    public void collapseContent(boolean animate) {
        if (mFloatingActionMenu != null && mFloatingActionMenu.isOpened())
            mFloatingActionMenu.close(animate);
    }

    /**
     * Returns false when it used the back press to close an open menu, and true when the menu was
     * already closed and the host should handle back as usual.
     */
    public boolean onBackPressed() {
        boolean closeBaseActivity = true;
        boolean isMenuOpened = mFloatingActionMenu.isOpened();
        if (isMenuOpened) {
            collapseContent(true);
            closeBaseActivity = false;
        }
        return closeBaseActivity;
    }

    public interface FabItemClickListener {
        void onSendClick();
        void onRequestClick();
    }
}
