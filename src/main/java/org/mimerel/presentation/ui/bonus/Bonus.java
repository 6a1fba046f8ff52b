/*
 * Models one reward with a type, a numeric value, an in-memory enabled flag and an issued state.
 * The issued state is not held in the object: it is read and written through the injected
 * IBonusStrategy, keyed by the enum constant's name.
 */
package org.mimerel.presentation.ui.bonus;

import org.mimerel.presentation.ui.bonus.strategy.IBonusStrategy;

public class Bonus {

    /**
     * Each constant carries a separate type name, which BonusList.getByType matches against. The
     * strategy key is the constant name instead, for example APP_RATE rather than RATEBONUS.
     */
    public enum Types {
        DAILY_GIVEAWAY("FAUCETBONUS"),
        DAILY_AIRDROP("AIRDROP"),
        FACEBOOK_LIKE("FBLIKEBONUS"),
        TWITTER_FOLLOW("TWTFOLLOWBONUS"),
        APP_RATE("RATEBONUS");

        private final String mTypeName;

        Types(String typeName) {
            mTypeName = typeName;
        }

        public String getTypeName() {
            return mTypeName;
        }
    }

    /**
     * Protected so that subclasses such as DailyAirdropBonus can test it directly.
     */
    protected long mValue;
    private Types mType;
    private IBonusStrategy mBonusStrategy;
    private boolean mEnabled;

    public Bonus(Types type, IBonusStrategy strategy) {
        mType = type;
        mBonusStrategy = strategy;
    }

    public void setValue(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    public Types getType() {
        return mType;
    }

    public void setIssued(boolean isIssued) {
        if (isIssued) setIssued();
        else setAvailable();
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }


    public void setIssued() {
        mBonusStrategy.setIssued(mType.name());
    }

    public boolean isIssued() {
        return mBonusStrategy.isIssued(mType.name());
    }


    public void setAvailable() {
        mBonusStrategy.setAvailable(mType.name());
    }


    public boolean isType(Types type) {
        return mType.equals(type);
    }

}
