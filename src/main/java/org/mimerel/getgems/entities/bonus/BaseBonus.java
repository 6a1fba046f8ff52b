/*
 * Holds the display data and reward amount of a bonus and gives a click hook for callers.
 * Subclasses decide how the issued state is stored and reset through the three abstract methods.
 * getValueString reads that state to choose between a collected label and the amount.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.getgems.entities.wallet.Wallet;

public abstract class BaseBonus {

    public interface OnClickListener {
        void onClick(BaseBonus bonus);
    }

    private String mType;
    private String mName;
    private String mDescription;
    private int mDrawableId;
    private long mValue;
    private Wallet mWallet;

    /**
     * Package-visible so that subclasses can reach shared preferences and string resources.
     */
    final Context mContext;

    private OnClickListener mOnClickListener;

    public BaseBonus(Context context, String type, String name, String description,
                     int drawableId, long value,
                     Wallet wallet) {
        this.mType = type;
        this.mName = name;
        this.mDescription = description;
        this.mDrawableId = drawableId;
        this.mValue = value;
        this.mWallet = wallet;
        this.mContext = context;
    }

    /**
     * Returns this so that a listener can be attached in the same expression that builds the
     * bonus.
     */
    public BaseBonus setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        return this;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public long getValue() {
        return mValue;
    }


    /**
     * A listener must have been set through setOnClickListener first, because mOnClickListener is
     * dereferenced without a check.
     */
    public void onClick() {
        mOnClickListener.onClick(this);
    }

    /**
     * The wallet converts the stored amount to a double, and the wallet's display currency follows
     * it after a space.
     */
    public String getValueString() {
        if (this.isIssued())
            return mContext.getString(R.string.Collected);

        return String.format("%s %s",
                Currency.FIAT_DECIMAL_FORMAT.format(mWallet.getDoubleValue(mValue)),
                mWallet.getDisplayCurrency());
    }

    /**
     * Subclasses keep issued state themselves, so each bonus type decides how that state persists.
     */
    public abstract void setIssued();
    public abstract boolean isIssued();
    public abstract void setAvailable();

}
