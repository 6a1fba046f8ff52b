/*
 * Airdrop bonus whose availability depends only on its value.
 */
package org.mimerel.presentation.ui.bonus;

import org.mimerel.presentation.ui.bonus.strategy.IBonusStrategy;

public class DailyAirdropBonus extends Bonus {

    public DailyAirdropBonus(IBonusStrategy strategy) {
        super(Types.DAILY_AIRDROP, strategy);
    }

    public boolean isAvailable() {
        // Any nonzero value counts, negatives included, and zero means unavailable.
        return mValue != 0;
    }
}
