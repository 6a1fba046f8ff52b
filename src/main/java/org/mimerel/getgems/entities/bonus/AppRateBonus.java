/*
 * Defines a one-time bonus worth a single gem. Its issued flag is stored under its type key by
 * OneTimeBonus, and its description text shows the reward as a friendly coin string.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.wallet.Wallet;

public class AppRateBonus extends OneTimeBonus {

    public static final String TYPE = "RATEBONUS";
    private static final int VALUE = 1; // GEMS
    public AppRateBonus(Context context) {
        // The reward passed up is VALUE whole coins in bitcoinj's smallest unit: 1 × 100000000 =
        // 100000000.
        super(context, TYPE, context.getString(R.string.GemsAppRateBonusTitle),
                context.getString(R.string.GemsAppRateBonusText,
                        CoinWrapper.Coin.valueOf(VALUE, 0).toFriendlyString()),
                R.drawable.ic_shop_bonus_rate, VALUE * Coin.COIN.getValue(),
                Wallet.gem());
    }
}
