// Stand-in for the host messenger app: its copy of the support ItemTouchHelper.
package org.telegram.messenger.support.widget.helper;

public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {

    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
