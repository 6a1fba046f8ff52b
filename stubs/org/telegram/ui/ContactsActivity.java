// Stand-in for the host messenger app: the contact list of the signed-in user, led by an "Invite
// friends" row. A tap on a contact opens the chat with them; the search item narrows the list.
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ContactsAdapter;
import org.telegram.ui.Cells.TextSettingsCell;

public class ContactsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    protected boolean destroyAfterSelect;
    private ContactsAdapter listViewAdapter;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        destroyAfterSelect = arguments != null && arguments.getBoolean("destroyAfterSelect", false);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onSearchCollapse() {
                        listViewAdapter.setQuery(null);
                    }

                    @Override
                    public void onTextChanged(EditText editText) {
                        listViewAdapter.setQuery(editText.getText().toString());
                    }
                });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        final ListView listView = new ListView(context);
        TextSettingsCell inviteCell = new TextSettingsCell(context);
        inviteCell.setText("Invite friends", false);
        listView.addHeaderView(inviteCell);
        listView.setAdapter(listViewAdapter = new ContactsAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (position < listView.getHeaderViewsCount()) {
                    onGemsInviteClick();
                } else if (item instanceof TLRPC.User) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", ((TLRPC.User) item).id);
                    presentFragment(new ChatActivity(args), destroyAfterSelect);
                }
            }
        });
        // Set once the screen is built, so that subclasses have made their views before a scroll.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        onGemsScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                });
            }
        });
        frameLayout.addView(listView);
        return fragmentView;
    }

    /**
     * Told when the "Invite friends" row is tapped.
     */
    protected void onGemsInviteClick() {
    }

    protected void onGemsScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
