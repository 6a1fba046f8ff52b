/*
 * Bonus fixed to the FACEBOOK_LIKE type; its strategy decides how issued state persists.
 */
package org.mimerel.presentation.ui.bonus;

import org.mimerel.presentation.ui.bonus.strategy.IBonusStrategy;

public class FacebookLikeBonus extends Bonus {

    public FacebookLikeBonus(IBonusStrategy strategy) {
        super(Types.FACEBOOK_LIKE, strategy);
    }

}
