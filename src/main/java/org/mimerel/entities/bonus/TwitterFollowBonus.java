/*
 * One-time bonus stored under TWTFOLLOWBONUS and worth VALUE whole coins, with that amount
 * formatted into the description.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.CoinWrapper;
import org.telegram.messenger.R;

public class TwitterFollowBonus extends OneTimeBonus {
    private static final int VALUE = 1;

    public TwitterFollowBonus(Context context) {
        super(
            context,
            "TWTFOLLOWBONUS",
            context.getString(R.string.GemsTwitterFollowBonusTitle),
            context.getString(R.string.GemsTwitterFollowBonusText, CoinWrapper.Coin.valueOf(VALUE, 0).toFriendlyString()),
            R.drawable.ic_shop_twitter_follow,
            Coin.COIN.getValue() * VALUE,
            Wallet.gem()
        );
    }
}
