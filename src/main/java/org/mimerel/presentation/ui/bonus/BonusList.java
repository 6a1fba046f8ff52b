/*
 * Holds bonuses as a plain list and finds them by type with linear scans. Each scan returns the
 * first match, so later duplicates of a type are hidden behind the earliest one. The typed getters
 * and getByType return null when no bonus of that type was added. The enabled checks treat an
 * absent bonus as disabled.
 */
package org.mimerel.presentation.ui.bonus;

import java.util.ArrayList;

import org.mimerel.presentation.ui.bonus.Bonus.Types;

public class BonusList extends ArrayList<Bonus> {

    private boolean contains(Bonus.Types type) {
        for (Bonus bonus : this) {
            if (bonus.getType().equals(type))
                return true;

        }
        return false;
    }

    private Bonus getBonus(Types type) {
        for (Bonus bonus : this) {
            if (bonus.getType().equals(type)) {
                return bonus;
            }
        }
        return null;
    }

    public boolean isAppRateEnabled() {
        // The contains check runs first, so getBonus cannot return null here, at the cost of
        // scanning the list twice.
        return contains(Types.APP_RATE)
                && getBonus(Types.APP_RATE).isEnabled();

    }

    public boolean isFacebookLikeEnabled() {
        return contains(Types.FACEBOOK_LIKE)
                && getBonus(Types.FACEBOOK_LIKE).isEnabled();

    }

    public boolean isTwitterFollowEnabled() {
        return contains(Types.TWITTER_FOLLOW)
                && getBonus(Types.TWITTER_FOLLOW).isEnabled();
    }

    public Bonus getDailyBonus() {
        return getBonus(Types.DAILY_GIVEAWAY);
    }

    public Bonus getAppRate() {
        return getBonus(Types.APP_RATE);
    }

    public Bonus getFacebookLike() {
        return getBonus(Types.FACEBOOK_LIKE);
    }

    public Bonus getTwitterFollow() {
        return getBonus(Types.TWITTER_FOLLOW);
    }

    public Bonus getAirDrop() {
        return getBonus(Types.DAILY_AIRDROP);
    }

    /**
     * Matches the type name case-insensitively, so "ratebonus" finds APP_RATE. Returns null if no
     * name matches or no bonus of that type is in the list.
     */
    public Bonus getByType(String type) {
        for (Types types : Types.values()) {
            if (types.getTypeName().equalsIgnoreCase(type)) {
                return getBonus(types);
            }
        }
        return null;
    }


}
