/*
 * Daily bonus under the FAUCETBONUS key worth Coin.COIN, which is 100,000,000 base units or one
 * whole coin; it becomes available again on each new calendar day.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.wallets.Wallet;
import org.telegram.messenger.R;

public class DailyGiveawayBonus extends DailyBonus {

    public DailyGiveawayBonus(Context context) {
        super(
            context,
            "FAUCETBONUS",
            context.getString(R.string.GemsDailyBonus),
            context.getString(R.string.GemsDailyBonusText),
            R.drawable.ic_daily_giveaway,
            Coin.COIN.getValue(),
            Wallet.gem()
        );
    }
}
