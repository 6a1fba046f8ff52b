/*
 * Immutable download-progress event that holds one integer; newDownloadInstance is the intended
 * way to build one with a 0–100 value.
 */
package org.mimerel.data.bitcoin;

public class SPVEvent {

    private final int mProgress;

    public SPVEvent(int progress) {
        mProgress = progress;
    }

    /** @param progress from 0 to 100 */
    public static SPVEvent newDownloadInstance(int progress) {
        return new SPVEvent(progress);
    }

    /**
     * Start and end are matched only by the exact values 0 and 100, so a value such as 50, -1 or
     * 120 counts as neither.
     */
    public boolean isStart() {
        return mProgress == 0;
    }

    public boolean isEnd() {
        return mProgress == 100;
    }

    public int getProgress() {
        return mProgress;
    }

}
