/*
 * Settings for an in-progress block: a message text and a progress indicator color, plus the text
 * styling from DefaultNotifyAttributes and a background color set in the constructor.
 */
package org.galrotor.attributes;

import org.galrotor.attributes.interfaces.InProgressBlockAttributes;

public class InProgressBlockAttributesDefault
        extends DefaultNotifyAttributes
        implements InProgressBlockAttributes {

    /**
     * Null until setText is called. getText returns it unchanged, so callers must handle null.
     */
    private CharSequence mText;
    private int mProgressColor;

    public InProgressBlockAttributesDefault() {
        mProgressColor = 0xffffffff;
        setBackgroundColor(0xff3396cc);
    }

    @Override
    public void setText(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
    }
}
