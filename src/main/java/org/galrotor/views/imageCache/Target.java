package org.galrotor.views.imageCache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

/**
 * onPrepareLoad comes before the request is submitted, so it precedes either onBitmapLoaded or
 * onBitmapFailed.
 */
public interface Target {
    /**
     * Callback when an image has been successfully loaded.
     */
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    /**
     * Callback indicating the image could not be successfully loaded.
     */
    void onBitmapFailed(Drawable errorDrawable);

    /**
     * Callback invoked right before the request is submitted.
     */
    void onPrepareLoad(Drawable placeHolderDrawable);
}
