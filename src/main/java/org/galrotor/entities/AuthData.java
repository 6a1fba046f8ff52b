/*
 * Base for authentication input that counts retries; each subtype wipes its secret in clear.
 */
package org.galrotor.entities;

public abstract class AuthData implements Data {

    private int mCounter = 0;

    public void incrementRetry() {
        ++mCounter;
    }

    /**
     * The attempt number is retries plus one: after two incrementRetry calls it returns 3.
     */
    public int getAttemptCounter() {
        return mCounter + 1;
    }

    public boolean isRetry() {
        return mCounter > 0;
    }

    public abstract void clear();
}
