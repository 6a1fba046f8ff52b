/*
 * Builds a fixed list of three shop menu entries once, in the constructor. Each entry has a
 * localised title and phrase, a background drawable and a callback that pushes its screen onto the
 * fragment it is given. List order follows the order of the add calls.
 */
package org.mimerel.interactors;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.entities.shop.items.ShopMenuItem;
import org.mimerel.getgems.R;
import org.mimerel.ui.GemsEarnBonusActivity;
import org.mimerel.ui.GemsGiftCardActivity;
import org.mimerel.ui.GemsStickersActivity;
import org.telegram.ui.ActionBar.BaseFragment;

public class ShopInteractor {

    private List<ShopMenuItem> mMenuItems = new ArrayList<>();

    public ShopInteractor(Context context) {

        mMenuItems.add(new ShopMenuItem(
                context.getString(R.string.GemsShopEarnGemsTitle),
                context.getString(R.string.GemsShopEarnGemsPhrase),
                org.telegram.messenger.R.drawable.shop_earn_gems_background,
                new ShopMenuItem.ActionCallback() {
                    @Override
                    public void onAction(ShopMenuItem item, Activity activity, BaseFragment fragment) {
                        // Only the fragment is used and it must not be null; the item and activity
                        // arguments are ignored, as in the other two entries.
                        fragment.presentFragment(new GemsEarnBonusActivity());
                    }
                })
        );

        mMenuItems.add(new ShopMenuItem(
                context.getString(R.string.GemsShopStickersTitle),
                context.getString(R.string.GemsShopStickersPhrase),
                org.telegram.messenger.R.drawable.shop_buy_stickers_background,
                new ShopMenuItem.ActionCallback() {
                    @Override
                    public void onAction(ShopMenuItem item, Activity activity, BaseFragment fragment) {
                        fragment.presentFragment(new GemsStickersActivity());
                    }
                })
        );

        mMenuItems.add(new ShopMenuItem(
                context.getString(R.string.GemsShopGiftCardsTitle),
                context.getString(R.string.GemsShopGiftCardsPhrase),
                org.telegram.messenger.R.drawable.shop_redeem_background,
                new ShopMenuItem.ActionCallback() {
                    @Override
                    public void onAction(ShopMenuItem item, Activity activity, BaseFragment fragment) {
                        fragment.presentFragment(new GemsGiftCardActivity());
                    }
                })
        );
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter the menu every later
     * caller sees.
     */
    public List<ShopMenuItem> getShopMenuItems() {
        return mMenuItems;
    }
}
