/*
 * Bus message for a wallet transaction, holding its bitcoinj Coin amount and whether it was
 * received or sent.
 */
package org.mimerel.getgems.busEvents;

import org.bitcoinj.core.Coin;

public class SPVTransactionEvent {
    private final boolean mIsRecieved;
    private final Coin mCoin;

    /**
     * newSent passes false and newRecieved passes true for the received flag; the Coin reference
     * is stored as given.
     */
    public static SPVTransactionEvent newSent(Coin c) {
        return new SPVTransactionEvent(false, c);
    }

    public static SPVTransactionEvent newRecieved(Coin c) {
        return new SPVTransactionEvent(true, c);
    }

    public SPVTransactionEvent(boolean mIsRecieved, Coin c) {
        this.mIsRecieved = mIsRecieved;
        this.mCoin = c;
    }

    public boolean isReceived() {
        return mIsRecieved;
    }

    public Coin getValue() {
        return mCoin;
    }
}
