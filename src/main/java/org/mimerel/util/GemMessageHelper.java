/*
 * Reads and sets flag bits in a MessageObject's gemsMessageType bitmask. Each constant is a
 * distinct power of two, so flags combine; for example, a silent BTC message holds 4 | 8 = 12.
 * Setters only OR bits in and none clears a bit, so once a flag is set it stays set on that
 * object.
 */
package org.mimerel.util;

import org.telegram.messenger.MessageObject;

public class GemMessageHelper {

    public static final int GEM_TX_GEM = 2;
    public static final int GEM_TX_BTC = 4;
    public static final int TX_TYPE_SILENT = 8;
    public static final int TX_TYPE_HIDDEN = 16;
    public static final int TYPE_STICKER = 32;
    public static final int TYPE_AUTH_BOT = 64;

    public static boolean isType(MessageObject msg, int type) {
        // True if any bit of type is set, so a combined mask such as 2 | 4 asks whether either
        // flag is set.
        return (msg.gemsMessageType & type) != 0;
    }

    public static boolean isSilent(MessageObject msg) {
        return isType(msg, TX_TYPE_SILENT);
    }

    public static boolean isGem(MessageObject msg) {
        return isType(msg, GEM_TX_GEM);
    }

    public static boolean isBtc(MessageObject msg) {
        return isType(msg, GEM_TX_BTC);
    }

    public static boolean isRegular(MessageObject msg) {
        // Zero means no flags at all; a message with only HIDDEN or STICKER set is not regular.
        return msg.gemsMessageType == 0;
    }

    /**
     * For example, 12 (BTC plus silent) is not notifiable, while 16 (hidden only) is.
     */
    public static boolean isNotifiable(MessageObject msg) {
        return !isRegular(msg) && !isSilent(msg);
    }

    public static void setType(MessageObject msg, int type) {
        msg.gemsMessageType |= type;
    }

    /**
     * false selects GEM, not "no currency".
     */
    public static void setType(MessageObject msg, boolean isBtc) {
        if (isBtc) {
            setType(msg, GEM_TX_BTC);
        } else {
            setType(msg, GEM_TX_GEM);
        }
    }

    /**
     * Passing false does not clear a silent bit that is already set.
     */
    public static void setSilent(MessageObject msg, boolean isSilent) {
        if (isSilent) {
            setType(msg, TX_TYPE_SILENT);
        }
    }

    public static void setHidden(MessageObject msg) {
        setType(msg, TX_TYPE_HIDDEN);
    }

    public static void setSticker(MessageObject msg) {
        setType(msg, TYPE_STICKER);
    }

    public static boolean isHidden(MessageObject msg) {
        return isType(msg, TX_TYPE_HIDDEN);
    }

    public static boolean isSticker(MessageObject msg) {
        return isType(msg, TYPE_STICKER);
    }

    public static void setAuthBot(MessageObject msg, boolean isAuthBot) {
        setType(msg, TYPE_AUTH_BOT);
    }

    public static boolean isAuthBot(MessageObject msg) {
        return isType(msg, TYPE_AUTH_BOT);
    }

}
