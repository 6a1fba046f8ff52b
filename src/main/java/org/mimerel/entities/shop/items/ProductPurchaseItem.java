/*
 * Purchase item backed by a Realm Product that is always priced in the gem wallet's currencies.
 * Description, banner image, terms and tagline are read live from the wrapped product and are not
 * copied.
 */
package org.mimerel.entities.shop.items;

import java.io.Serializable;

import org.mimerel.entities.realm.Product;
import org.mimerel.entities.wallets.Wallet;

public class ProductPurchaseItem extends PurchaseItem implements Serializable {
    Product mProduct;

    public ProductPurchaseItem(Product product) {
        // The product must be non-null, because its id, name and price are read before the super
        // call completes.
        super(product.getId(), product.getName(), product.getPrice(), Wallet.gem());
        mProduct = product;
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

    @Override
    public String getConfirmationTitle() {
        return mName;
    }

    public String getTermsAndConditions() {
        return mProduct.getTermsAndConditions();
    }

    public String getTagline() {
        return mProduct.getTagline();
    }
}
