/*
 * Bonus fixed to the APP_RATE type, with its issued state kept by the given strategy.
 */
package org.mimerel.presentation.ui.bonus;

import org.mimerel.presentation.ui.bonus.strategy.IBonusStrategy;

public class AppRateBonus extends Bonus {

    public AppRateBonus(IBonusStrategy strategy) {
        super(Types.APP_RATE, strategy);
    }
}
