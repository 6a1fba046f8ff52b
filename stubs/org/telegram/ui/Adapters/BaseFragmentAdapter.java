// Stand-in for the host messenger app: the base of the list adapters of its screens.
package org.telegram.ui.Adapters;

import android.widget.BaseAdapter;

public abstract class BaseFragmentAdapter extends BaseAdapter {

    /**
     * Rows carry no item object unless a subclass says otherwise.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
}
