/*
 * A sticker-pack product whose description packs a package name and a count, separated by a comma.
 * The icon URL is tagged with the app version code, and the confirmation title puts the localized
 * Stickers label in front of the quoted name.
 */
package org.mimerel.presentation.ui.items;

import android.content.Context;

import org.mimerel.GetGemsLib;
import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.getgems.R;

public class StickerPurchaseItem extends ProductPurchaseItem {

    public StickerPurchaseItem(Product product, Wallet wallet) {
        super(product, wallet);
    }

    @Override
    public String getDisplayName() {
        return mName;
    }

    public String getUrl() {
        return String.format("%s?v=%s", mProduct.getIconURL(), GetGemsLib.getInstance().getVersionCode());
    }

    public int getCount() {
        try {
            // Example: the description "packname,12" gives 12; "packname" gives 0; and
            // "packname,x" also gives 0, because the NumberFormatException is caught.
            String[] parts = mProduct.getDescription().split(",");
            return parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
        } catch (NumberFormatException ignore) {

        }

        return 0;
    }

    public String getTelegramPackageName() {
        // Takes the text before the first comma, or the whole description when there is no comma.
        return mProduct.getDescription().split(",")[0];
    }

    @Override
    public String getConfirmationTitle(Context context) {
        return String.format("%s '%s'", context.getString(R.string.Stickers), getDisplayName());
    }
}
