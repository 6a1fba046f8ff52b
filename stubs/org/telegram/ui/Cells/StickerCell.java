// Stand-in for the host messenger app: a sticker preview.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.tgnet.TLRPC;

public class StickerCell extends FrameLayout {

    private final TextView textView;

    public StickerCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(28);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The stand-in keeps no sticker images, so every sticker shows as a picture sign.
     */
    public void setSticker(TLRPC.Document document, int side) {
        textView.setText("\uD83D\uDDBC");
    }
}
