/*
 * Vertical, centered container holding a single image view, padded 7 dp on each side and scaled
 * with CENTER_INSIDE so the whole icon fits; setIcon swaps the drawable resource it shows.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.mimerel.util.Utils;

public class PlusGifView extends LinearLayout {

    private final ImageView mImageView;

    public PlusGifView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageView.setPadding(Utils.dp(7f), Utils.dp(7f), Utils.dp(7f), Utils.dp(7f));
        addView(mImageView);
    }

    public void setIcon(int resId) {
        mImageView.setImageResource(resId);
    }
}
