/*
 * Shows a large preview of either one sticker or one GIF. setSticker adds an image view with the
 * sticker drawn at 200 by 200. setGifUri adds a network GIF view for the full-size URL, plus a
 * centred spinner that hides when the GIF arrives; the decoded drawable is stored on the GifUri.
 * Each call adds new views without removing earlier ones, so repeated calls stack previews.
 */
package org.mimerel.stickermessage.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.mimerel.stickermessage.R;
import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.network.GiphyReader;

import pl.droidsonroids.gif.GifDrawable;

public class SmartStickerPreviewFrameLayout extends FrameLayout {

    public SmartStickerPreviewFrameLayout(Context context) {
        super(context);

        init();
    }

    private void init() {
    }

    public void setSticker(StickerMessage.Sticker sticker) {
        final ImageView imageView = new ImageView(getContext());
        // The frame is 220 tall, giving the 200 by 200 drawable some margin.
        addView(imageView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 220, Gravity.CENTER));

        Drawable drawable = sticker.loadDrawable(StickerMessage.getStickerSupplier(), imageView, 200, 200);
        imageView.setImageDrawable(drawable);
    }

    public void setGifUri(final GiphyReader.GifUri gifUri) {
        final GifNetworkImageView imageView = new GifNetworkImageView(getContext());
        addView(imageView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 220, Gravity.CENTER));

        final ProgressBar progressBar = new ProgressBar(getContext());
        addView(progressBar, LayoutHelper.createFrame(35, 35, Gravity.CENTER));

        imageView.setDefaultImageResId(R.drawable.notification_template_icon_bg);
        // Uses the normal-size URL, whereas the panel grid loads the thumbnail URL.
        imageView.setImageUrl(gifUri.getNormalUrl(), StickerMessage.getGifImageLoader());
        imageView.setCallback(new GifNetworkImageView.Callback() {
            @Override
            public void onGifLoaded(GifDrawable gifDrawable) {
                gifUri.setGifDrawable(gifDrawable);
                progressBar.setVisibility(View.GONE);

                // Cleared after the first load, so the progress bar and the stored drawable are
                // updated only once.
                imageView.setCallback(null);
            }
        });
    }
}
