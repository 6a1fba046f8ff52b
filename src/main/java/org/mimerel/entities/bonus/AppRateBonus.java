/*
 * One-time bonus worth VALUE whole coins, persisted under the RATEBONUS key; its description is
 * formatted with that same amount as friendly text.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.CoinWrapper;
import org.telegram.messenger.R;

public class AppRateBonus extends OneTimeBonus {
    private static final int VALUE = 1;

    public AppRateBonus(Context context) {
        super(
            context,
            "RATEBONUS",
            context.getString(R.string.GemsAppRateBonusTitle),
            context.getString(R.string.GemsAppRateBonusText, CoinWrapper.Coin.valueOf(VALUE, 0).toFriendlyString()),
            R.drawable.ic_shop_bonus_rate,
            Coin.COIN.getValue() * VALUE,
            Wallet.gem()
        );
    }
}
