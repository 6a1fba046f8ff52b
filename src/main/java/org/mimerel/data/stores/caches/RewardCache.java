/*
 * Adds nothing to BaseCache beyond fixing the preference file to "gem-shared".
 */
package org.mimerel.data.stores.caches;

import android.content.Context;

public class RewardCache extends BaseCache {

    public RewardCache(Context context) {
        super(context, "gem-shared");
    }
}
