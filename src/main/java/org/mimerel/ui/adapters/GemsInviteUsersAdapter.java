package org.mimerel.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.ContactsAdapter;
import org.telegram.ui.Cells.UserCell;

/**
 * The contacts list of the invite screen: each user row carries a check box that shows whether
 * the user is in the checked map.
 */
public class GemsInviteUsersAdapter extends ContactsAdapter {

    private final Context mContext;
    private HashMap<Integer, ?> mCheckedMap;
    private boolean mIsScrolling;

    public GemsInviteUsersAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Keys are user ids; the map is read, not copied, so later changes show on the next bind.
     */
    public void setCheckedMap(HashMap<Integer, ?> checkedMap) {
        mCheckedMap = checkedMap;
    }

    /**
     * While the list scrolls, rebound rows change their check box without animation.
     */
    public void setIsScrolling(boolean isScrolling) {
        mIsScrolling = isScrolling;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        if (row < 0) {
            return super.getView(position, convertView, parent);
        }
        TLRPC.User user = (TLRPC.User) getItem(section, row);
        UserCell cell = convertView != null ? (UserCell) convertView : new UserCell(mContext, 1, 1, false);
        cell.setData(user, null, null, 0);
        cell.setChecked(mCheckedMap != null && mCheckedMap.containsKey(user.id), !mIsScrolling);
        return cell;
    }
}
