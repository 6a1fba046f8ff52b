/*
 * Product purchase item for a sticker pack. The product description holds comma-separated fields:
 * the Telegram package name first and the sticker count second. The confirmation title uses the
 * localized "Stickers" label.
 */
package org.mimerel.entities.shop.items;

import org.mimerel.entities.realm.Product;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;

public class StickerPurchaseItem extends ProductPurchaseItem {
    public StickerPurchaseItem(Product product) {
        super(product);
    }

    @Override
    public String getDisplayName() {
        return mName;
    }

    public String getUrl() {
        // Appends a fixed v query parameter to the product's icon URL.
        return String.format("%s?v=%s", mProduct.getIconURL() , 473);
    }

    /**
     * Parses the second description field, so "pack,30" gives 30. A single field or a non-numeric
     * count such as "pack,x" gives 0.
     */
    public int getCount() {
        int count = 0;

        try {
            String[] args = mProduct.getDescription().split(",");

            if (args.length >= 2) {
                count = Integer.parseInt(args[1]);
            }
        } catch (NumberFormatException e) {

        }

        return count;
    }

    public String getTelegramPackageName() {
        // Returns the text before the first comma, or the whole description when it has no comma.
        return mProduct.getDescription().split(",")[0];
    }

    @Override
    public String getConfirmationTitle() {
        return String.format("%s '%s'", LocaleController.getString("Stickers", R.string.Stickers), getDisplayName());
    }
}
