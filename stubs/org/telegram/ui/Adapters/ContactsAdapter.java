// Stand-in for the host messenger app: the signed-in user's contacts in letter sections (a grey
// letter row, then the users under it), optionally narrowed to names containing a search text.
package org.telegram.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.GreySectionCell;
import org.telegram.ui.Cells.UserCell;

public class ContactsAdapter extends BaseFragmentAdapter {

    private final Context context;
    private String query = "";
    private final ArrayList<String> sections = new ArrayList<>();
    private final ArrayList<ArrayList<TLRPC.User>> sectionUsers = new ArrayList<>();

    public ContactsAdapter(Context context) {
        this.context = context;
        update();
    }

    public void setQuery(String value) {
        query = value == null ? "" : value.trim().toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        update();
        super.notifyDataSetChanged();
    }

    private void update() {
        sections.clear();
        sectionUsers.clear();
        ContactsController contacts = ContactsController.getInstance();
        for (String letter : contacts.sortedUsersSectionsArray) {
            ArrayList<TLRPC.User> users = new ArrayList<>();
            for (TLRPC.TL_contact contact : contacts.usersSectionsDict.get(letter)) {
                TLRPC.User user = MessagesController.getInstance().getUser(contact.user_id);
                if (user != null && (query.isEmpty() || ContactsController.formatName(user.first_name, user.last_name).toLowerCase().contains(query))) {
                    users.add(user);
                }
            }
            if (!users.isEmpty()) {
                sections.add(letter);
                sectionUsers.add(users);
            }
        }
    }

    public ArrayList<TLRPC.TL_contact> getContacts() {
        return ContactsController.getInstance().contacts;
    }

    public int getUserCount() {
        return getContacts().size();
    }

    public TLRPC.User getItem(int section, int row) {
        return sectionUsers.get(section).get(row);
    }

    public int getSectionForPosition(int position) {
        for (int section = 0; section < sections.size(); section++) {
            int size = sectionUsers.get(section).size() + 1;
            if (position < size) {
                return section;
            }
            position -= size;
        }
        return -1;
    }

    /**
     * -1 for a section's letter row.
     */
    public int getPositionInSectionForPosition(int position) {
        for (int section = 0; section < sections.size(); section++) {
            int size = sectionUsers.get(section).size() + 1;
            if (position < size) {
                return position - 1;
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ArrayList<TLRPC.User> users : sectionUsers) {
            count += users.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        return row < 0 ? null : getItem(section, row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getPositionInSectionForPosition(position) < 0 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        if (row < 0) {
            GreySectionCell cell = convertView != null ? (GreySectionCell) convertView : new GreySectionCell(context);
            cell.setText(sections.get(section));
            return cell;
        }
        UserCell cell = convertView != null ? (UserCell) convertView : new UserCell(context, 1, 0, false);
        cell.setData(getItem(section, row), null, null, 0);
        return cell;
    }
}
