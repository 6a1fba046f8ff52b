/*
 * Contact list that can be sorted by display name and filtered through the Android Filterable
 * contract. The Filter from getFilter computes matches with performUserFiltering, which subclasses
 * may override. It hands the result back through publishResults to the single registered
 * OnFilterDataChangedListener; with no listener set, results go nowhere.
 */
package org.galrotor.contacts;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.galrotor.Logger;
import org.galrotor.interfaces.IUser;

/**
 * This class represents list of contacts that can be sorted by DisplayName and filtered
 */

public class UserList extends ArrayList<IUser> implements Filterable {

    private OnFilterDataChangedListener mOnFilterDataChangedListener;

    protected UserList performUserFiltering(CharSequence constraint) {
        UserList values;
        // A null or empty constraint returns this list itself, not a copy, so the listener then
        // receives the live list.
        if (TextUtils.isEmpty(constraint)) {
            values = this;
        } else {
            UserList filteredList = new UserList();
            // display names are compared in lower case, so the query must be too
            String query = constraint.toString().toLowerCase();
            for (IUser user : this) {
                String value = user.getDisplayName().toLowerCase();
                // Substring match ignoring case: "ann" matches "Joanne". Any exact match also
                // passes the contains test.
                if (value.contains(query) || value.equals(query))
                    filteredList.add(user);
            }
            values = filteredList;
        }
        return values;
    }

    public final void setOnFilterDataChangedListener
            (OnFilterDataChangedListener onFilterDataChangedListener) {
        mOnFilterDataChangedListener = onFilterDataChangedListener;
    }

    public final void sortByDisplayName() {
        Collections.sort(this, new Comparator<IUser>() {
            @Override
            public int compare(IUser lhs, IUser rhs) {
                // Case-sensitive String order: "Zoe" sorts before "adam" because upper-case
                // letters come first.
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                UserList values = performUserFiltering(constraint);
                result.count = values.size();
                result.values = values;
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores a UserList in values.
                UserList.this.publishResults(constraint, (UserList) results.values);
            }
        };
    }

    private void publishResults(CharSequence constraint, @NonNull UserList list) {
        // Logs the constraint and match count before notifying.
        Logger.debug("PayKey", "constraint '%s' size '%s'", constraint, list.size());
        notifyDataSetChanged(constraint, list);
    }

    private void notifyDataSetChanged(CharSequence constraint, UserList items) {
        if (mOnFilterDataChangedListener != null)
            mOnFilterDataChangedListener.onFilterDataChanged(constraint, items);
    }

    public interface OnFilterDataChangedListener {
        void onFilterDataChanged(CharSequence constraint, UserList items);
    }
}
