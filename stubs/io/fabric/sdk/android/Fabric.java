// Stand-in for Fabric (io.fabric.sdk.android): keeps the started kits in memory; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;
    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, List<Kit> kits) {
        mContext = context;
        mKits = kits;
    }

    /**
     * Later calls are ignored, as in Fabric, but unlike Fabric this starts none of the kits.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
        }
        return sInstance;
    }

    public static class Builder {
        private final Context mContext;
        private List<Kit> mKits = Collections.emptyList();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder kits(Kit... kits) {
            mKits = Arrays.asList(kits);
            return this;
        }

        public Fabric build() {
            return new Fabric(mContext, mKits);
        }
    }
}
