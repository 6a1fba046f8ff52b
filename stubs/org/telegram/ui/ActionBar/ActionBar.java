// Stand-in for the host messenger app: the title bar on top of every screen (back button, title,
// menu items, search field and a selection mode bar).
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class ActionBar extends FrameLayout {

    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private LinearLayout bar;
    private ImageView backButton;
    private TextView titleView;
    private ActionBarMenu menu;
    private ActionBarMenu actionMode;
    private ActionBarMenuItem searchItem;
    ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.HEADER_COLOR);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchItem != null) {
                    closeSearchField();
                } else {
                    onItemClick(-1);
                }
            }
        });
        bar.addView(backButton, new LinearLayout.LayoutParams(AndroidUtilities.dp(54), LinearLayout.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(backButton.getVisibility() == GONE ? AndroidUtilities.dp(16) : 0, 0, 0, 0);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    void onItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public void setBackButtonImage(int resId) {
        if (resId == 0) {
            backButton.setVisibility(GONE);
        } else {
            backButton.setImageResource(resId);
            backButton.setVisibility(VISIBLE);
        }
        titleView.setPadding(backButton.getVisibility() == GONE ? AndroidUtilities.dp(16) : 0, 0, 0, 0);
    }

    public void setBackButtonImageVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void hideTitle() {
        titleView.setVisibility(GONE);
    }

    /**
     * The title is always drawn over the whole bar here, so there is nothing to allow.
     */
    public void setAllowOverlayTitle(boolean value) {
    }

    public void setOccupyStatusBar(boolean value) {
        setPadding(0, value ? AndroidUtilities.statusBarHeight : 0, 0, 0);
    }

    public void setCastShadows(boolean value) {
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            bar.addView(menu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return menu;
    }

    /**
     * The tabs take the place of the title.
     */
    public ActionBarNavigationMenu createNavigationMenu(Activity activity) {
        ActionBarNavigationMenu navigationMenu = new ActionBarNavigationMenu(activity);
        bar.addView(navigationMenu, 2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        return navigationMenu;
    }

    /**
     * The selection bar covers the normal bar while it is shown; its back button leaves it.
     */
    public ActionBarMenu createActionMode() {
        if (actionMode == null) {
            actionMode = new ActionBarMenu(getContext(), this);
            actionMode.setBackgroundColor(0xff37474f);
            actionMode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            actionMode.setVisibility(GONE);
            addView(actionMode, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
        }
        return actionMode;
    }

    public void showActionMode() {
        createActionMode().setVisibility(VISIBLE);
    }

    public void hideActionMode() {
        if (actionMode != null) {
            actionMode.setVisibility(GONE);
        }
    }

    public boolean isActionModeShowed() {
        return actionMode != null && actionMode.getVisibility() == VISIBLE;
    }

    void openSearchField(ActionBarMenuItem item) {
        searchItem = item;
        EditText field = item.getSearchField();
        bar.addView(field, 1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        titleView.setTag(titleView.getVisibility());
        titleView.setVisibility(GONE);
        menu.setVisibility(GONE);
        backButton.setTag(backButton.getVisibility());
        backButton.setVisibility(VISIBLE);
        field.requestFocus();
        if (item.getListener() != null) {
            item.getListener().onSearchExpand();
        }
    }

    public void closeSearchField() {
        if (searchItem == null) {
            return;
        }
        ActionBarMenuItem item = searchItem;
        searchItem = null;
        EditText field = item.getSearchField();
        AndroidUtilities.hideKeyboard(field);
        bar.removeView(field);
        titleView.setVisibility((Integer) titleView.getTag());
        menu.setVisibility(VISIBLE);
        backButton.setVisibility((Integer) backButton.getTag());
        field.setText("");
        if (item.getListener() != null) {
            item.getListener().onSearchCollapse();
        }
    }
}
