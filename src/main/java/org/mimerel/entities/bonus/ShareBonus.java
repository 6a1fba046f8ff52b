/*
 * Bonus worth 25 whole coins (25 × 100,000,000 = 2,500,000,000 base units) that keeps no state.
 * isIssued returns false, so getValueString shows the amount for every instance.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.wallets.Wallet;

public class ShareBonus extends BaseBonus {

    public ShareBonus(Context context, int nameId, int descriptionId, int drawableId) {
        super(
            context,
            "share",
            context.getString(nameId),
            context.getString(descriptionId),
            drawableId,
            Coin.COIN.getValue() * 25,
            Wallet.gem()
        );
    }

    @Override
    public void setIssued() {
    }

    @Override
    public boolean isIssued() {
        return false;
    }

    @Override
    public void setAvailable() {
    }
}
