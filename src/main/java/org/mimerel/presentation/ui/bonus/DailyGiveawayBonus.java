/*
 * Bonus fixed to the DAILY_GIVEAWAY type; its strategy decides how issued state persists.
 */
package org.mimerel.presentation.ui.bonus;

import org.mimerel.presentation.ui.bonus.strategy.IBonusStrategy;

public class DailyGiveawayBonus extends Bonus {
    public DailyGiveawayBonus(IBonusStrategy strategy) {
        super(Types.DAILY_GIVEAWAY, strategy);
    }
}
