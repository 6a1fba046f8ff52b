// Stand-in for the host messenger app: the panel under the chat input that lists the signed-in
// user's stickers; a tap hands the sticker to the input view.
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.StickerCell;

public class EmojiView extends ScrollView {

    private final ChatActivityEnterView enterView;
    private final GridLayout grid;

    public EmojiView(Context context, ChatActivityEnterView enterView) {
        super(context);
        this.enterView = enterView;
        grid = new GridLayout(context);
        grid.setColumnCount(5);
        addView(grid);
    }

    public void setStickerPage() {
        grid.removeAllViews();
        for (final TLRPC.Document document : StickersQuery.getAllStickers()) {
            StickerCell cell = new StickerCell(getContext());
            cell.setSticker(document, 0);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterView.onStickerSelected(document);
                }
            });
            grid.addView(cell, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(AndroidUtilities.dp(64), AndroidUtilities.dp(64))));
        }
    }
}
