/*
 * Adds text size, color and typeface to the base settings for blocks that show a message. The
 * in-progress block and the result block classes extend it.
 */
package org.galrotor.attributes;

import android.graphics.Typeface;

public class DefaultNotifyAttributes extends DefaultAttributes {

    private int mTextSize;
    private int mTextColor;
    private Typeface mTextTypeface;

    /**
     * Text defaults are size 18 and sans-serif. The background color is left to subclasses.
     */
    public DefaultNotifyAttributes() {
        mTextSize = 18;
        mTextColor = 0xffffffff;
        mTextTypeface = Typeface.SANS_SERIF;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setTextTypeface(Typeface textTypeface) {
        mTextTypeface = textTypeface;
    }
}
