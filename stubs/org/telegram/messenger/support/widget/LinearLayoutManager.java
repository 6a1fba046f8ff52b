// Stand-in for the host messenger app: its copy of the support LinearLayoutManager.
package org.telegram.messenger.support.widget;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
