/*
 * Wraps a stored product as a purchasable item priced in gems. The id, name and price are copied
 * at construction, and the description, banner, tagline and terms are read from the wrapped
 * product on each call.
 */
package org.mimerel.getgems.entities.items;

import android.content.Context;

import java.io.Serializable;

import org.mimerel.getgems.entities.realm.Product;
import org.mimerel.getgems.entities.wallet.Wallet;

public class ProductPurchaseItem extends PurchaseItem implements Serializable {

    /**
     * Kept so that the getters read current product fields instead of copies.
     */
    Product mProduct;

    public ProductPurchaseItem(Product product) {
        // The price is passed as the item value, and the gem wallet supplies both currencies.
        super(product.getId(), product.getName(), product.getPrice(), Wallet.gem());
        this.mProduct = product;
    }

    public String getDescription() {
        return mProduct.getDescription();
    }

    public String getBigImageUrl() {
        return mProduct.getBannerURL();
    }

    @Override
    public String getDisplayName() {
        return mName;
    }

    /**
     * Uses the product name as the confirmation title, whereas the base class returns null.
     */
    @Override
    public String getConfirmationTitle(Context context) {
        return mName;
    }

    public String getTermsAndConditions() {
        return mProduct.getTermsAndConditions();
    }
    public String getTagline() {return mProduct.getTagline(); }
}
