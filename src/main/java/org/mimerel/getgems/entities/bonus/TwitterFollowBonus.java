/*
 * Defines a one-time bonus worth one gem for following on Twitter. Its claimed flag is persisted
 * by OneTimeBonus under this type key.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.wallet.Wallet;

public class TwitterFollowBonus extends OneTimeBonus {

    public static final String TYPE = "TWTFOLLOWBONUS";
    private static final int VALUE = 1; // GEMS
    public TwitterFollowBonus(Context context) {
        // The description embeds VALUE as a friendly coin string, while the reward is VALUE ×
        // 100000000 units.
        super(context, TYPE, context.getString(R.string.GemsTwitterFollowBonusTitle),
                context.getString(R.string.GemsTwitterFollowBonusText,
                        CoinWrapper.Coin.valueOf(VALUE, 0).toFriendlyString()),
                R.drawable.ic_shop_twitter_follow, VALUE * Coin.COIN.getValue(),
                Wallet.gem());
    }

}
