// Stand-in for the host messenger app: picks contacts for a new group. A name typed in the field
// narrows the list; a tap selects or unselects a contact (up to maxCount).
package org.telegram.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;

import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ContactsAdapter;

public class GroupCreateActivity extends BaseFragment {

    protected ListView listView;
    protected ContactsAdapter listViewAdapter;
    protected EditText userSelectEditText;
    protected ProgressDialog progressDialog;
    protected HashMap<Integer, Object> selectedContacts = new HashMap<>();
    /**
     * The stub uses a fixed limit. The host app takes the group size limit from the server's
     * configuration rather than from a constant.
     */
    protected int maxCount = 200;

    public GroupCreateActivity() {
        super();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("New group");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only the back button (-1) is handled here. The stub has no done item, so a
                // selection never goes on to naming and creating the group as it does in the host
                // app.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = linearLayout;
        userSelectEditText = new EditText(context);
        userSelectEditText.setHint("Search");
        userSelectEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listViewAdapter.setQuery(s.toString());
            }
        });
        linearLayout.addView(userSelectEditText);
        listView = new ListView(context);
        listView.setAdapter(listViewAdapter = new ContactsAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TLRPC.User user = (TLRPC.User) listViewAdapter.getItem(position);
                if (selectedContacts.containsKey(user.id)) {
                    selectedContacts.remove(user.id);
                } else if (selectedContacts.size() < maxCount) {
                    selectedContacts.put(user.id, null);
                }
                actionBar.setTitle(selectedContacts.size() + " selected");
            }
        });
        linearLayout.addView(listView);
        return fragmentView;
    }
}
