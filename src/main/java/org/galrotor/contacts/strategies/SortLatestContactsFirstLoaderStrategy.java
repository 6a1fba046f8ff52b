package org.galrotor.contacts.strategies;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mimerel.util.SharedPrefUtil;
import org.galrotor.contacts.User;
import org.galrotor.contacts.UserList;
import org.galrotor.interfaces.IUser;

/**
 * Orders users newest-interaction first, using timestamps stored per display name; users never
 * marked come last, in display-name order.
 */
public class SortLatestContactsFirstLoaderStrategy implements LoaderStrategy {

    public static final int MAX_FREQUENT_CONTACTS = 3;
    private static final String USERS_NAME_KEY = "users";
    private final Context mContext;
    private List<IUser> mFrequentUserList = new ArrayList<IUser>();
    /**
     * Upper bound on remembered users; markAsUsed evicts the oldest beyond it.
     */
    private int mMaxFrequentUserSize = MAX_FREQUENT_CONTACTS;

    public SortLatestContactsFirstLoaderStrategy(Context context, int maxFrequentUserSize) {
        mMaxFrequentUserSize = maxFrequentUserSize;
        mContext = context;
    }

    public SortLatestContactsFirstLoaderStrategy(Context context) {
        this(context, MAX_FREQUENT_CONTACTS);
    }

    /**
     * Sort the contact user list according to latest interaction first
     */
    @Override
    public void run(UserList list) {
        for (IUser user : list) {
            long latestFrequentContactTimestamp = getTimestamp(user);
            // A stored 0 means "never used or evicted".
            if (latestFrequentContactTimestamp > 0L && !mFrequentUserList.contains(user)) {
                mFrequentUserList.add(user); //remember what was the latest contacts were interacted
            }
            // maintain this list according to timestamp
            Collections.sort(mFrequentUserList, new TimestampComparator(mContext));
        }
        // Collections.sort is stable, so sorting by name first keeps users with equal timestamps
        // (such as all zero) in name order.
        list.sortByDisplayName();
        sortByTimestamp(list);
    }

    /**
     * Call this method to remember what was the contact user that has been interacted
     * <p>It will make the user appear on the top of the user list</p>
     *
     */
    public final void markAsUsed(User user) {
        // A new user arriving when the list is full evicts the last, oldest entry.
        if (!mFrequentUserList.contains(user) && mFrequentUserList.size() >= mMaxFrequentUserSize) {
            // With a limit of 0 or less the list can count as full while empty.
            if (!mFrequentUserList.isEmpty()) {
                IUser lastUser = mFrequentUserList.remove(mFrequentUserList.size() - 1);
                // Reset to 0 so the evicted user drops back out of the top group.
                SharedPrefUtil.saveLong(mContext, USERS_NAME_KEY, getUserKey(lastUser), 0L);
            }
        } else {
            // Removed here so the user is re-inserted at the top below
            mFrequentUserList.remove(user);
        }
        // Newest entry sits at index 0, matching the descending comparator.
        mFrequentUserList.add(0, user);
        SharedPrefUtil.saveLong(mContext, USERS_NAME_KEY, getUserKey(user), System.currentTimeMillis());
    }

    private void sortByTimestamp(UserList list) {
        Collections.sort(list, new TimestampComparator(mContext));
    }

    /**
     * Get the timestamp of the user interaction according to the shared preference that
     * was updated from the {@link #markAsUsed(org.galrotor.contacts.User)} method
     */
    private Long getTimestamp(IUser user){
        return SharedPrefUtil.readLong(mContext, USERS_NAME_KEY, getUserKey(user), 0L);
    }

    private static String getUserKey(IUser user) {
        // Users with the same display name share one key, so they share one timestamp.
        return String.valueOf(user.getDisplayName().hashCode());
    }

    class TimestampComparator implements Comparator<IUser> {
        Context mContext;

        public TimestampComparator(Context context) {
            mContext = context;
        }

        @Override
        public int compare(IUser lhs, IUser rhs) {
            long lhsTimestamp = getTimestamp(lhs);
            long rhsTimestamp = getTimestamp(rhs);
            // Descending: a larger (newer) timestamp sorts first; equal values give 0.
            return lhsTimestamp < rhsTimestamp ? 1 : lhsTimestamp > rhsTimestamp ? -1 : 0;
        }
    }
}
