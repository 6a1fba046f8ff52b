/*
 * Bonus whose issued state is one boolean in the gem-shared preferences, keyed by the bonus type.
 * Once setIssued runs, the bonus stays issued until setAvailable clears it.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.util.SharedPrefUtil;

public class OneTimeBonus extends BaseBonus {

    public OneTimeBonus(Context context, String type, String name, String description, int drawableId, long value, Wallet wallet) {
        super(context, type, name, description, drawableId, value, wallet);
    }

    @Override
    public void setIssued() {
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", getType(), true);
    }

    @Override
    public boolean isIssued() {
        // A missing key reads as false, so a fresh install shows the bonus as available.
        return SharedPrefUtil.readBoolean(mContext, "gem-shared", getType(), false);
    }

    @Override
    public void setAvailable() {
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", getType(), false);
    }
}
