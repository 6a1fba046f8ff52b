/*
 * Holds the settings for a PIN code entry block: length, lock icon, text size, color and typeface,
 * and a title string resource. It has the same fields as the one-time code block apart from the
 * SMS listener. Unlike that block, it lets the title resource be replaced through
 * setOtpTitleResource.
 */
package org.galrotor.attributes;

import android.graphics.Typeface;

import org.galrotor.R;
import org.galrotor.attributes.interfaces.AuthPinCodeBlockAttributes;

public class AuthPinCodeBlockAttributesDefault
        extends DefaultAttributes
        implements AuthPinCodeBlockAttributes {

    private int mLength;

    private int mLockResourceId;
    private int mTextSize;
    private int mTextColor;
    private Typeface mTextTypeface;
    /**
     * Holds R.string.EnterPinCodeTitle by default. This is the string resource id returned by
     * getOtpTitleResource.
     */
    private int mOtpTitleResource;

    /**
     * Defaults are length 4, text size 16 and the sans-serif typeface. setBackgroundColor replaces
     * the zero color inherited from DefaultAttributes.
     */
    public AuthPinCodeBlockAttributesDefault() {
        mLength = 4;
        mLockResourceId = R.drawable.pk_lock_white_24dp;
        mTextSize = 16;
        mTextColor = 0xffffffff;
        mTextTypeface = Typeface.SANS_SERIF;
        mOtpTitleResource = R.string.EnterPinCodeTitle;
        setLength(4);
        setBackgroundColor(0xff3396cc);
    }

    public int getOtpTitleResource() {
        return mOtpTitleResource;
    }

    public void setOtpTitleResource(int otpTitleResource) {
        mOtpTitleResource = otpTitleResource;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }

    public int getLockResourceId() {
        return mLockResourceId;
    }

    public void setLockResourceId(int lockResourceId) {
        mLockResourceId = lockResourceId;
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
