// Stand-in for the host messenger app: the row of icon buttons on the right of the action bar.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

public class ActionBarMenu extends LinearLayout {

    final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        return addItemWithWidth(id, icon, AndroidUtilities.dp(48));
    }

    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        item.setIcon(icon);
        addView(item, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem getItem(int id) {
        return (ActionBarMenuItem) findViewWithTag(id);
    }

    void onItemClick(int id) {
        parentActionBar.onItemClick(id);
    }
}
