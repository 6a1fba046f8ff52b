/*
 * Holds the settings for a one-time code entry block: length, lock icon, text size, color and
 * typeface, a title string resource and an optional listener for codes parsed from SMS. The
 * constructor gives every field except the listener a default, and the setters replace them. The
 * title resource has a getter but no setter here.
 */
package org.galrotor.attributes;

import android.graphics.Typeface;

import org.galrotor.R;
import org.galrotor.attributes.interfaces.AuthOtpBlockAttributes;
import org.galrotor.recievers.OtpListener;

public class AuthOtpBlockAttributesDefault
        extends DefaultAttributes
        implements AuthOtpBlockAttributes {

    /**
     * 4 by default. setLength stores any int, including zero or a negative number, without checks.
     */
    private int mLength;

    private int mLockResourceId;
    private int mTextSize;
    private int mTextColor;
    private Typeface mTextTypeface;
    /**
     * Null until setOnParseOtpFromSmsListener is called. The getter returns it as is, so callers
     * must handle null.
     */
    private OtpListener.OnParseOtpFromSmsListener mOnParseOtpFromSmsListener;
    private int mOtpTitleResource;

    /**
     * Defaults are length 4, the pk_lock_white_24dp drawable, text size 16, the sans-serif
     * typeface and the EnterOtpCodeTitle string. setBackgroundColor replaces the zero color
     * inherited from DefaultAttributes.
     */
    public AuthOtpBlockAttributesDefault() {
        mLength = 4;
        mLockResourceId = R.drawable.pk_lock_white_24dp;
        mTextSize = 16;
        mTextColor = 0xffffffff;
        mTextTypeface = Typeface.SANS_SERIF;
        mOtpTitleResource = R.string.EnterOtpCodeTitle;
        setLength(4);
        setBackgroundColor(0xff3396cc);
    }

    @Override
    public OtpListener.OnParseOtpFromSmsListener getOnParseOtpFromSmsListener() {
        return mOnParseOtpFromSmsListener;
    }

    @Override
    public void setOnParseOtpFromSmsListener(OtpListener.OnParseOtpFromSmsListener onParseOtpFromSmsListener) {
        mOnParseOtpFromSmsListener = onParseOtpFromSmsListener;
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

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public void setLockResourceId(int lockResourceId) {
        this.mLockResourceId = lockResourceId;
    }

    public int getLockResourceId() {
        return mLockResourceId;
    }

    public int getOtpTitleResource() {
        return mOtpTitleResource;
    }
}
