/*
 * Keeps a contact list ordered by most recent use, reading and writing each contact's timestamp
 * through SharedPrefUtil and tracking a capped list of recently used contacts. loadMetadata builds
 * that list from stored timestamps and must run after the contacts are added. markAsUsed then
 * updates both the list and the store on each use. Both reorder the whole list with
 * TimestampComparator, which reads the stored timestamps, so stored values and list order stay
 * linked.
 */
package org.galrotor.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mimerel.util.SharedPrefUtil;
import org.galrotor.interfaces.IUser;

/**
 * This class represents list of contacts that maintains sort order based on the last time a
 * contact was used. Contacts without usage are sorted alphabetically by DisplayName.
 */

class SortableUserList extends UserList {

    public static final int MAX_FREQUENT_CONTACTS = 3;

    private static final String USERS_NAME_KEY = "users";

    /**
     * Most recent first; markAsUsed keeps it at no more than mMaxFrequentUserSize entries.
     */
    private List<IUser> mFrequentUserList = new ArrayList<IUser>();

    private int mMaxFrequentUserSize = MAX_FREQUENT_CONTACTS;

    public void setMaxFrequentUserSize(int maxFrequentUserSize) {
        this.mMaxFrequentUserSize = maxFrequentUserSize;
    }

    public final void loadMetadata(Context context) {
        for (IUser user : this) {
            if (getTimestamp(user, context) > 0 && !mFrequentUserList.contains(user)) {
                mFrequentUserList.add(user);
            }
            Collections.sort(mFrequentUserList, new TimestampComparator(context));
        }
        // Sorting by name first matters: Collections.sort is stable, so contacts with equal
        // timestamps, such as never-used ones at 0, keep alphabetical order after the timestamp
        // sort.
        sortByDisplayName();
        sortByTimestamp(context);
    }

    public final void markAsUsed(Context context, User user) {
        // Example with a cap of 3 and list [A, B, C]: marking D drops C and resets C's stored
        // timestamp to 0, giving [D, A, B]; marking B instead moves it to the front, giving [B, A,
        // C].
        if (!mFrequentUserList.contains(user) && mFrequentUserList.size() >= mMaxFrequentUserSize) {
            if (!mFrequentUserList.isEmpty()) {
                SharedPrefUtil.saveLong(context, USERS_NAME_KEY, getUserKey(mFrequentUserList.remove
                        (mFrequentUserList.size() - 1)), 0L);
            }
        } else {
            mFrequentUserList.remove(user);
        }
        mFrequentUserList.add(0, user);
        SharedPrefUtil.saveLong(context, USERS_NAME_KEY, getUserKey(user), System
                .currentTimeMillis());
        sortByTimestamp(context);
    }

    @Override
    public void clear() {
        super.clear();
        mFrequentUserList.clear();
    }

    private void sortByTimestamp(Context context) {
        Collections.sort(this, new TimestampComparator(context));
    }

    class TimestampComparator implements Comparator<IUser> {

        Context mContext;

        public TimestampComparator(Context context) {
            mContext = context;
        }

        @Override
        public int compare(IUser lhs, IUser rhs) {
            long value = getTimestamp(lhs, mContext);
            long othervalue = getTimestamp(rhs, mContext);
            // Descending order: timestamps 5 and 9 return 1, so the contact stamped 9 comes first.
            return (value < othervalue) ? 1 : ((value > othervalue) ? -1 : 0);
        }
    }

    private Long getTimestamp(IUser user, Context context) {
        return SharedPrefUtil.readLong(context, USERS_NAME_KEY, getUserKey(user), 0L);
    }

    /**
     * Keys by the display-name hash, so contacts with equal display names share one stored
     * timestamp.
     */
    private static String getUserKey(IUser iUser) {
        return String.valueOf(iUser.getDisplayName().hashCode());
    }
}
