/*
 * Stores a per-type boolean flag. Once issued, a bonus stays issued until setAvailable clears it,
 * with no time limit.
 */
package org.mimerel.presentation.ui.bonus.strategy;

import android.content.Context;

import org.mimerel.util.SharedPrefUtil;

public class OneTimeStrategy implements IBonusStrategy {

    private Context mContext;

    public OneTimeStrategy(Context context) {
        this.mContext = context;
    }

    @Override
    public void setIssued(String type) {
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", type, true);
    }

    @Override
    public boolean isIssued(String type) {
        // The fallback is false, so a type that was never written reads as available.
        return SharedPrefUtil.readBoolean(mContext, "gem-shared", type, false);
    }

    @Override
    public void setAvailable(String type) {
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", type, false);
    }
}
