/*
 * Decides whether a forced synchronisation is needed by comparing the version stored in shared
 * preferences with a fixed threshold, then stores the threshold.
 */
package org.mimerel.interactors;

import android.content.Context;

import org.mimerel.util.SharedPrefUtil;

public class MigrationInteractor {

    // if previous version < 473, then force synchronization
    private static final int KEEP_SYNC_VERSION = 473;

    /**
     * Returns true only when the stored value is below 473. With nothing stored the default 473
     * gives false. A stored 400 gives true, then 473 is saved, so the next call returns false.
     */
    public boolean migrate(Context context) {
        boolean result = false;

        int prevVersion = loadPreviousVersion(context);

        if (KEEP_SYNC_VERSION > prevVersion) {
            result = true;
        }

        saveCurrentVersion(context);

        return result;
    }

    private static int loadPreviousVersion(Context context) {
        return SharedPrefUtil.readInt(context, "gem-shared", "latest-version", KEEP_SYNC_VERSION);
    }

    private static void saveCurrentVersion(Context context) {
        SharedPrefUtil.saveInt(context, "gem-shared", "latest-version", KEEP_SYNC_VERSION);
    }
}
