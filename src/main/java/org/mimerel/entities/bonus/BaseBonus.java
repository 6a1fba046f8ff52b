/*
 * Defines the common shape of a reward entry. The constructor fixes its key, texts, icon,
 * base-unit amount and wallet, and subclasses decide how the issued state is stored through the
 * three abstract methods. getValueString calls isIssued to choose between a collected label and
 * the formatted amount. Clicks are forwarded to the listener set with setOnClickListener.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.Currency;
import org.telegram.messenger.R;

public abstract class BaseBonus {
    /**
     * Package-visible so subclasses can use it for preference storage and string lookups.
     */
    final Context mContext;
    private OnClickListener mOnClickListener;

    private String mType;
    private String mName;
    private String mDescription;
    private int mDrawableId;
    private long mValue;
    private Wallet mWallet;

    public BaseBonus(Context context, String type, String name, String description, int drawableId, long value, Wallet wallet) {
        mType = type;
        mName = name;
        mDescription = description;
        mDrawableId = drawableId;
        mValue = value;
        mWallet = wallet;
        mContext = context;
    }

    public abstract void setIssued();
    public abstract boolean isIssued();
    public abstract void setAvailable();

    public BaseBonus setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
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

    public void onClick() {
        // A listener must have been set before this is called.
        mOnClickListener.onClick(BaseBonus.this);
    }

    public String getValueString() {

        // The wallet converts the stored base-unit amount before formatting, so the text follows
        // the wallet's display currency.
        return isIssued() ? mContext.getString(R.string.Collected) : String.format("%s %s",
            Currency.FIAT_DECIMAL_FORMAT.format(mWallet.getDoubleValue(mValue)),
            mWallet.getDisplayCurrency());
    }

    public interface OnClickListener {
        void onClick(BaseBonus item);
    }
}
