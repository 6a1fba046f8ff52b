/*
 * Cache over the "gem-shared" preferences with only the inherited BaseCache behaviour.
 */
package org.mimerel.data.stores.caches;

import android.content.Context;

public class ProductCache extends BaseCache {

    public ProductCache(Context context) {
        super(context, "gem-shared");
    }
}
