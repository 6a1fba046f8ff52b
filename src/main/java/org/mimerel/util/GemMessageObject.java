/*
 * Keeps gem transaction kinds as bit flags in a message's gemsMessageType field. Flags are only
 * ever ORed in, so the setters add a kind but never clear one, and a value of 0 marks a regular
 * message.
 */
package org.mimerel.util;

import org.telegram.messenger.MessageObject;

public class GemMessageObject {

    /**
     * The flags use bits 1 to 4; for example, a silent BTC transfer holds 4|8 = 12.
     */
    public static final int GEM_TX_GEM     = 1<<1;
    public static final int GEM_TX_BTC     = 1<<2;

    // Silent tx: not notifiable
    public static final int TX_TYPE_SILENT = 1<<3;
    
    public static final int TX_TYPE_HIDDEN   = 1<<4;

    /**
     * True if any bit of the mask is set, so a combined mask matches either flag.
     */
    public static boolean isType(MessageObject m, int type) {
        return (m.gemsMessageType & type) != 0;
    }

    public static boolean isSilent(MessageObject m) {
        return isType(m, TX_TYPE_SILENT);
    }

    public static boolean isGem(MessageObject m) {
        return isType(m, GEM_TX_GEM);
    }

    public static boolean isBtc(MessageObject m) {
        return isType(m, GEM_TX_BTC);
    }

    public static boolean isRegular(MessageObject m) {
        return m.gemsMessageType == 0;
    }

    /**
     * Worked cases: 2 (gem) is notifiable, 10 (gem plus silent) is not, 0 is not, and 16 (hidden
     * alone) is notifiable.
     */
    public static boolean isNotifiable(MessageObject m) {
        return !isRegular(m) && !isSilent(m);
    }

    public static void setType(MessageObject m, int type) {
        m.gemsMessageType |= type;
    }

    public static void setType(MessageObject m, boolean isBtc) {
        if (isBtc) {
            setType(m, GEM_TX_BTC);
        } else {
            setType(m, GEM_TX_GEM);
        }
    }

    /**
     * Passing false leaves the flags untouched, so this cannot clear an earlier silent flag.
     */
    public static void setSilent(MessageObject m, boolean isSilent) {
        if (isSilent) {
            setType(m, TX_TYPE_SILENT);
        }
    }

    public static void setHidden(MessageObject m) {
        setType(m, TX_TYPE_HIDDEN);
    }

    public static boolean isHidden(MessageObject m) {
        return isType(m, TX_TYPE_HIDDEN);
    }
}
