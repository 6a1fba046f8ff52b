/*
 * Implements bonuses that are claimed once and stay claimed. It stores a boolean in the
 * "gem-shared" preferences, keyed by the bonus type.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import org.mimerel.getgems.entities.wallet.Wallet;
import org.mimerel.getgems.util.SharedPrefUtil;

public class OneTimeBonus extends BaseBonus {

    public OneTimeBonus(Context context, String type, String name, String description,
                        int drawableId, long value, Wallet wallet) {
        super(context, type, name, description, drawableId, value, wallet);
    }

    @Override
    public void setIssued() {
        // Each subclass instance with the same type shares this key, so marking one marks them
        // all.
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", this.getType(), true);
    }

    @Override
    public boolean isIssued() {
        // An unset key reads as false, so a fresh install shows every one-time bonus as available.
        return SharedPrefUtil.readBoolean(mContext, "gem-shared", this.getType(), false);
    }

    @Override
    public void setAvailable() {
        // Writes false instead of deleting the key, and isIssued treats both the same.
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", this.getType(), false);
    }
}
