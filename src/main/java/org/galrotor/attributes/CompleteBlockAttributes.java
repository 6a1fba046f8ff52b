/*
 * Shared settings for the success and failure result blocks: an image with its source and
 * background resource ids, an optional click listener for the image, and a text, on top of the
 * text styling from DefaultNotifyAttributes.
 */
package org.galrotor.attributes;

import android.view.View;

public class CompleteBlockAttributes extends DefaultNotifyAttributes {
    private View.OnClickListener mOnImageClickListener;
    private CharSequence mText;
    /**
     * Package-private and 0 until set. Subclass constructors set the source id, while the
     * background id stays 0 unless setImageViewBackground is called. The listener and the text
     * stay null until set.
     */
    int mImageViewBackground;
    int mImageViewSrc;

    public View.OnClickListener getOnImageClickListener() {
        return mOnImageClickListener;
    }

    public void setOnImageClickListener(View.OnClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }

    public int getImageViewBackground() {
        return mImageViewBackground;
    }

    public void setImageViewBackground(int imageViewBackground) {
        mImageViewBackground = imageViewBackground;
    }

    public int getImageViewSrc() {
        return mImageViewSrc;
    }

    public void setImageViewSrc(int imageViewSrc) {
        mImageViewSrc = imageViewSrc;
    }


    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        mText = text;
    }
}
