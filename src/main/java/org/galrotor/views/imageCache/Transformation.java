package org.galrotor.views.imageCache;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap transform with a string that identifies it.
 */
public interface Transformation {
    /**
     * Transform the source bitmap into a new bitmap.
     */
    Bitmap transform(Bitmap source);

    /**
     * Returns a key for the transformation.
     */
    String key();
}
