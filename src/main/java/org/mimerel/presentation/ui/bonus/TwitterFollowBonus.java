/*
 * Bonus fixed to the TWITTER_FOLLOW type; its strategy decides how issued state persists.
 */
package org.mimerel.presentation.ui.bonus;

import org.mimerel.presentation.ui.bonus.strategy.IBonusStrategy;

public class TwitterFollowBonus extends Bonus {

    public TwitterFollowBonus(IBonusStrategy strategy) {
        super(Types.TWITTER_FOLLOW, strategy);
    }

}
