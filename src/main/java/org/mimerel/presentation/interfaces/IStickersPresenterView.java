/*
 * View contract for a sticker shop list. The presenter shows purchase items, refreshes the list or
 * removes an item, adds a sticker pack by name and shows plain text alerts.
 */
package org.mimerel.presentation.interfaces;

import java.util.List;

import org.mimerel.presentation.ui.items.StickerPurchaseItem;

public interface IStickersPresenterView extends IPresenterView {
    void showList(List<StickerPurchaseItem> list);
    void refreshShopList();
    void removeFromStore(StickerPurchaseItem item);
    void addStickerPack(String packName);
    void needShowAlert(String message);
}
