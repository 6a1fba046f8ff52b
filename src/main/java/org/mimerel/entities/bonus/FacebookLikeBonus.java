/*
 * One-time bonus stored under FBLIKEBONUS and worth VALUE whole coins; the description text embeds
 * that amount.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.CoinWrapper;
import org.telegram.messenger.R;

public class FacebookLikeBonus extends OneTimeBonus {
    private static final int VALUE = 1;

    public FacebookLikeBonus(Context context) {
        super(
            context,
            "FBLIKEBONUS",
            context.getString(R.string.GemsFacebookLikeBonusTitle),
            context.getString(R.string.GemsFacebookLikeBonusText, CoinWrapper.Coin.valueOf(VALUE, 0).toFriendlyString()),
            R.drawable.ic_shop_facebook_like,
            Coin.COIN.getValue() * VALUE,
            Wallet.gem()
        );
    }
}
