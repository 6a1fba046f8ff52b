/*
 * Bus message signalling that an exchange-rate sync ended.
 */
package org.mimerel.getgems.busEvents;

/**
 * Event triggered from exchange rate
 */
public class ExchangeRateSyncEvent {

    private final boolean mIsDone;

    public static ExchangeRateSyncEvent newFinishedEvent() {
        return new ExchangeRateSyncEvent(true);
    }

    private ExchangeRateSyncEvent(boolean isDone) {
        mIsDone = isDone;
    }

    /**
     * The constructor is private and newFinishedEvent calls it only with true, so every instance
     * returns true.
     */
    public boolean isSyncFinished() {
        return mIsDone;
    }
}
