/*
 * Defines the daily giveaway bonus worth one whole gem (Coin.COIN, 100000000 units). Its issued
 * state resets at each new calendar day through DailyBonus.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.wallet.Wallet;

public class DailyGiveawayBonus extends DailyBonus {

    public final static String TYPE = "FAUCETBONUS";
    public DailyGiveawayBonus(Context context) {
        super(context, TYPE, context.getString(R.string.GemsDailyBonus), context.getString(R.string.GemsDailyBonusText),
                R.drawable.ic_daily_giveaway, Coin.COIN.getValue(), Wallet.gem());

    }

}
