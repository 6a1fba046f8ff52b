/*
 * Wraps a catalog Product as a purchasable item: the constructor passes the product's id, name and
 * price plus the wallet to PurchaseItem, and keeps the product so that the description, banner URL
 * and terms are read from it when asked.
 */
package org.mimerel.presentation.ui.items;

import android.content.Context;

import java.io.Serializable;

import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.wallets.Wallet;

public class ProductPurchaseItem extends PurchaseItem implements Serializable {
    Product mProduct;

    public ProductPurchaseItem(Product product, Wallet wallet) {
        // The numeric product id is turned into a string because PurchaseItem stores ids as text.
        super(String.valueOf(product.getId()), product.getName(), product.getPrice(), wallet);
        mProduct = product;
    }

    @Override
    public String getDisplayName() {
        return mName;
    }

    @Override
    public String getConfirmationTitle(Context context) {
        return mName;
    }

    public String getDescription() {
        return mProduct.getDescription();
    }

    public String getBigImageUrl() {
        return mProduct.getBannerURL();
    }

    public String getTermsAndConditions() {
        return mProduct.getTermsAndConditions();
    }

    public Product getProduct() {
        return mProduct;
    }
}
