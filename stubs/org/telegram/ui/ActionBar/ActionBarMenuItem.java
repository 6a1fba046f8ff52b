// Stand-in for the host messenger app: one action bar button; it can hold a popup of sub items or
// open a search field in the bar.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class ActionBarMenuItem extends ImageView {

    public static class ActionBarMenuItemSearchListener {
        public void onSearchExpand() {
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
        }

        public void onSearchPressed(EditText editText) {
        }
    }

    private final ActionBarMenu parentMenu;
    private final ArrayList<Object[]> subItems = new ArrayList<>();
    private EditText searchField;
    private ActionBarMenuItemSearchListener listener;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, final int id) {
        super(context);
        parentMenu = menu;
        setTag(id);
        setScaleType(ScaleType.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subItems.isEmpty()) {
                    showSubItems();
                } else if (searchField != null) {
                    parentMenu.parentActionBar.openSearchField(ActionBarMenuItem.this);
                } else {
                    parentMenu.onItemClick(id);
                }
            }
        });
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void addSubItem(int id, String text, int icon) {
        // The icon argument is dropped in this stub, so a popup row shows only its text, while the
        // host app's item draws the icon beside the text.
        subItems.add(new Object[]{id, text});
    }

    private void showSubItems() {
        PopupMenu popup = new PopupMenu(getContext(), this);
        for (Object[] item : subItems) {
            popup.getMenu().add(0, (Integer) item[0], 0, (String) item[1]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                parentMenu.onItemClick(menuItem.getItemId());
                return true;
            }
        });
        popup.show();
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        if (value && searchField == null) {
            searchField = new EditText(getContext());
            searchField.setSingleLine(true);
            searchField.setTextColor(Color.WHITE);
            searchField.setHintTextColor(0x88ffffff);
            searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onTextChanged(searchField);
                    }
                }
            });
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (listener != null) {
                        listener.onSearchPressed(searchField);
                    }
                    return true;
                }
            });
        }
        return this;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener searchListener) {
        listener = searchListener;
        return this;
    }

    public ActionBarMenuItemSearchListener getListener() {
        return listener;
    }

    public EditText getSearchField() {
        return searchField;
    }
}
