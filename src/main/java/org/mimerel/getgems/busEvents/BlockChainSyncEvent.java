/*
 * Bus message reporting block-chain sync as a type plus a percentage, built mostly through the
 * static factories.
 */
package org.mimerel.getgems.busEvents;

public class BlockChainSyncEvent {
    public static final int TYPE_START = 0;
    public static final int TYPE_IN_PROGRESS = 1;
    public static final int TYPE_END = 2;
    private int mProgress;

    /**
     * Int of {@link #TYPE_START}, {@link #TYPE_IN_PROGRESS}, {@link #TYPE_END}
     */
    private int mType;

    public static BlockChainSyncEvent newStartInstance() {
        return new BlockChainSyncEvent(0, TYPE_START);
    }

    /**
     * For example 42 gives TYPE_IN_PROGRESS with progress 42, while 0 and 100 return the start and
     * end events; other values, even below 0 or above 100, pass through as in-progress.
     */
    public static BlockChainSyncEvent newProgressInstance(int progress) {
        if (progress == 0) {
            return BlockChainSyncEvent.newStartInstance();
        } else if (progress == 100) {
            return BlockChainSyncEvent.newEndInstance();
        }
        return new BlockChainSyncEvent(progress, TYPE_IN_PROGRESS);
    }

    public static BlockChainSyncEvent newEndInstance() {
        return new BlockChainSyncEvent(100, TYPE_END);
    }

    /**
     * Public and unchecked, so any type and progress pair can be built directly.
     */
    public BlockChainSyncEvent(int progress, int type) {
        this.mProgress = progress;
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public int getProgress() {
        return mProgress;
    }
}
