/*
 * View contract that lets a presenter hand the screen a list of gift card purchase items.
 */
package org.mimerel.presentation.interfaces;

import java.util.List;

import org.mimerel.presentation.ui.items.ProductPurchaseItem;

public interface IGiftCardsPresenterView extends IPresenterView {
    void showGiftCards(List<ProductPurchaseItem> productPurchaseItems);
}
