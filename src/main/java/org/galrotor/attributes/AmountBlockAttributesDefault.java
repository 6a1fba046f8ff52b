/*
 * Holds the settings for an amount entry block: a username, a photo given as a Uri or a drawable
 * resource id, the currency, the allowed transaction range and four colors, on top of the height
 * ratio and background color kept by DefaultAttributes. The values are only stored and returned,
 * except in isValueValid, which checks an amount against the stored range.
 */
package org.galrotor.attributes;

import android.net.Uri;

import java.math.BigDecimal;

import org.galrotor.Currency;
import org.galrotor.attributes.interfaces.AmountBlockAttributes;

public class AmountBlockAttributesDefault
        extends DefaultAttributes
        implements AmountBlockAttributes {

    protected String mUsername;
    protected Uri mPhotoUri;
    private int mPhotoResourceId;
    protected Currency mCurrency;
    protected BigDecimal mMinTransactionValue;
    protected BigDecimal mMaxTransactionValue;
    /**
     * Colors are ARGB ints. These four defaults apply until their setters run, and since the
     * fields are package-private, classes in this package can also set them directly.
     */
    int mTopBarBackgroundColor = 0xff3f51b5;
    int mConfirmBackgroundColor = 0xff3f51b5;
    int mImageCircularBorderColor = 0xff000000;
    int mSelectedUserTextColor = 0xffffffff;

    /**
     * Replaces the zero background color inherited from DefaultAttributes with this block's own
     * default.
     */
    public AmountBlockAttributesDefault() {
        setBackgroundColor(0xffeeeeee);
    }

    public int getTopBarBackgroundColor() {
        return mTopBarBackgroundColor;
    }

    public void setTopBarBackgroundColor(int topBarBackgroundColor) {
        mTopBarBackgroundColor = topBarBackgroundColor;
    }

    public int getConfirmBackgroundColor() {
        return mConfirmBackgroundColor;
    }

    public void setConfirmBackgroundColor(int confirmBackgroundColor) {
        mConfirmBackgroundColor = confirmBackgroundColor;
    }

    public int getImageCircularBorderColor() {
        return mImageCircularBorderColor;
    }

    public void setImageCircularBorderColor(int imageCircularBorderColor) {
        mImageCircularBorderColor = imageCircularBorderColor;
    }

    public int getSelectedUserTextColor() {
        return mSelectedUserTextColor;
    }

    public void setSelectedUserTextColor(int selectedUserTextColor) {
        mSelectedUserTextColor = selectedUserTextColor;
    }

    /**
     * Zero is accepted without looking at the range, but only when it equals BigDecimal.ZERO in
     * scale too, so 0.00 falls through to the range check. Other values are compared as doubles
     * against inclusive bounds: with min 10 and max 100, both 10 and 100 pass, while 5 and 0.00
     * fail. Both bounds must be set before a nonzero value is checked, or doubleValue on a null
     * field throws NullPointerException. The value itself must not be null.
     */
    public boolean isValueValid(BigDecimal value) {
        return value.equals(BigDecimal.ZERO) || (mMinTransactionValue.doubleValue() <= value.doubleValue() &&
                value.doubleValue() <= mMaxTransactionValue.doubleValue());
    }

    @Override
    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    @Override
    public void setMinTransactionValue(BigDecimal minTransactionValue) {
        mMinTransactionValue = minTransactionValue;
    }

    @Override
    public void setMaxTransactionValue(BigDecimal maxTransactionValue) {
        mMaxTransactionValue = maxTransactionValue;
    }

    @Override
    public void setUsername(String username) {
        mUsername = username;
    }

    @Override
    public void setPhotoUri(Uri photoUri) {
        mPhotoUri = photoUri;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public BigDecimal getMinTransactionValue() {
        return mMinTransactionValue;
    }

    @Override
    public BigDecimal getMaxTransactionValue() {
        return mMaxTransactionValue;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    @Override
    public void setPhotoResourceId(int thumbnailResourceId) {
        this.mPhotoResourceId = thumbnailResourceId;
    }

    @Override
    public int getPhotoResourceId() {
        return mPhotoResourceId;
    }
}
