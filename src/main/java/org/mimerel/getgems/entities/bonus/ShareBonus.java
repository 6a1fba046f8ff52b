/*
 * Builds invite and share bonuses for contacts, Telegram, Facebook and Twitter. The type string
 * selects the title, description and icon resources through three static lookups, and every type
 * carries the same 25 gem reward. Issued state is not tracked, so the amount is always displayed.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import org.bitcoinj.core.Coin;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.wallet.Wallet;

public class ShareBonus extends BaseBonus {

    public static final String TYPE_SHARE_CONTACTS = "share-contacts";
    public static final String TYPE_SHARE_TELEGRAM = "share-telegram";
    public static final String TYPE_SHARE_FACEBOOK = "share-facebook";
    public static final String TYPE_SHARE_TWITTER = "share-twitter";

    /**
     * VALUE is an int but is multiplied by a long, so 25 × 100000000 = 2500000000 is computed as a
     * long without int overflow.
     */
    private static final int VALUE = 25; // gems

    /**
     * The lookups are static because they run inside the super call, before the instance exists;
     * type must be non-null, since switching on a null String throws NullPointerException.
     */
    public ShareBonus(Context context, String type) {
        super(context, type,
                context.getString(getTitle(type)),
                context.getString(getDescription(type)),
                getDrawableId(type),
                VALUE * Coin.COIN.getValue(),
                Wallet.gem());
    }

    /**
     * An unrecognised type falls through the switch and gets resource id 0.
     */
    private static int getTitle(String type) {
        switch (type) {
            case TYPE_SHARE_CONTACTS:
                return R.string.InviteFriends;
            case TYPE_SHARE_TELEGRAM:
                return R.string.GemsInviteTelegramContacts;
            case TYPE_SHARE_FACEBOOK:
                return R.string.GemsShareOnFacebook;
            case TYPE_SHARE_TWITTER:
                return R.string.GemsShareOnTwitter;
        }
        return 0;
    }

    /**
     * All four known types map to the same friend-signup text.
     */
    private static int getDescription(String type) {
        switch (type) {
            case TYPE_SHARE_CONTACTS:
                return R.string.GemsBonusWhenFriendSignsUp;
            case TYPE_SHARE_TELEGRAM:
                return R.string.GemsBonusWhenFriendSignsUp;
            case TYPE_SHARE_FACEBOOK:
                return R.string.GemsBonusWhenFriendSignsUp;
            case TYPE_SHARE_TWITTER:
                return R.string.GemsBonusWhenFriendSignsUp;
        }
        return 0;
    }

    private static int getDrawableId(String type) {
        switch (type) {
            case TYPE_SHARE_CONTACTS:
                return R.drawable.ic_shop_invite;
            case TYPE_SHARE_TELEGRAM:
                return R.drawable.ic_shop_telegram;
            case TYPE_SHARE_FACEBOOK:
                return R.drawable.ic_shop_facebook;
            case TYPE_SHARE_TWITTER:
                return R.drawable.ic_shop_twitter;
        }
        return 0;
    }

    @Override
    public void setIssued() {

    }

    /**
     * Always false, so getValueString always shows the 25 gem amount and never the collected
     * label.
     */
    @Override
    public boolean isIssued() {
        return false;
    }

    @Override
    public void setAvailable() {

    }
}
