/*
 * Sticker set preview whose right-hand button depends on the set's state. A set that is not
 * installed gets an add button that dismisses the dialog and hands the purchase item from the
 * constructor to the BuyClickDelegate. An installed set gets a remove button unless it is
 * official, and official sets or a missing set get no action.
 */
package org.mimerel.ui.Components;

import android.app.Activity;
import android.view.View;

import org.mimerel.presentation.ui.items.StickerPurchaseItem;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.StickersAlert;

public class GemsStickersAlert extends StickersAlert {

  private BuyClickDelegate mBuyClickDelegate;
  private final StickerPurchaseItem mPurchaseItem;

  public void setBuyClickDelegate(BuyClickDelegate buyClickDelegate) {
    mBuyClickDelegate = buyClickDelegate;
  }

  public interface BuyClickDelegate {
    void onBuyClick(StickerPurchaseItem item);
  }

  /**
   * The purchase item is kept only so it can be passed back on a buy tap.
   */
  public GemsStickersAlert(Activity parentActivity, TLRPC.TL_messages_stickerSet res, StickerPurchaseItem item) {
    super(parentActivity, null, res, null);
    mPurchaseItem = item;
  }

  @Override
  protected void updateFields() {
    // Returns early if the title view does not exist yet.
    if (titleTextView == null) {
      return;
    }
    if (stickerSet != null) {
      titleTextView.setText(stickerSet.set.title);
      if ((stickerSet.set == null || !StickersQuery.isStickerPackInstalled(stickerSet.set.id))) {
          setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
              // The dialog is dismissed even when no buy delegate is set.
              if (mBuyClickDelegate != null) {
                mBuyClickDelegate.onBuyClick(mPurchaseItem);
              }
            }
          }, LocaleController.getString("AddStickers", R.string.AddStickers), 0xff3a8ccf, true);
      } else {
        if (stickerSet.set.official) {
          setRightButton(null, null, 0xffcd5a5a, false);
        } else {
          setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
              StickersQuery.removeStickersSet(getContext(), stickerSet.set, 0);
            }
          }, LocaleController.getString("StickersRemove", R.string.StickersRemove), 0xffcd5a5a, false);
        }
      }
      // The grid is refreshed after the button and title have been set.
      adapter.notifyDataSetChanged();
    } else {
      setRightButton(null, null, 0xffcd5a5a, false);
    }
  }
}
