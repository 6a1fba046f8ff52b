/*
 * Adapts a user list to a filterable list view, where rows come from filter results rather than
 * from the full data. When UserList's filter reports results through onFilterDataChanged, the
 * adapter stores them and, if the query is digits with an optional leading '+', puts an extra
 * call-this-number row at position 0, shifting every user row down by one. Before the first filter
 * result the user count is 0.
 */
package org.galrotor.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.galrotor.R;
import org.galrotor.interfaces.IUser;
import org.galrotor.interfaces.IViewDataBinder;
import org.galrotor.interfaces.ViewDataBinderFactory;

public class DataAdapter extends BaseAdapter implements Filterable, UserList.OnFilterDataChangedListener {

    /**
     * The filter is taken from this instance in the constructor, so setData refills it in place
     * rather than replacing it.
     */
    private UserList mData = new UserList();
    private final Context mContext;
    private UserList mFilteredData;
    private final Filter mFilter;
    private ViewDataBinderFactory mUserViewDataBinderFactory;
    private boolean mAddSendToPhoneNumber;
    private User mPhoneUser;

    public DataAdapter(Context context,
                       ViewDataBinderFactory userViewDataBinderFactory) {
        mContext = context;
        mFilter = mData.getFilter();
        mData.setOnFilterDataChangedListener(this);

        mUserViewDataBinderFactory = userViewDataBinderFactory;
    }

    public void setData(UserList data) {
        mData.clear();
        mData.addAll(data);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && mAddSendToPhoneNumber ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return mAddSendToPhoneNumber ? 2 : 1;
    }

    @Override
    public int getCount() {
        // For example, three filtered users and a query of digits give four rows.
        return (mFilteredData == null ? 0 : mFilteredData.size()) + (mAddSendToPhoneNumber ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // With the phone row shown, position 0 returns mPhoneUser and position 2 maps to filtered
        // index 1.
        return mAddSendToPhoneNumber && position == 0 ? mPhoneUser : (mFilteredData == null ? null : mFilteredData.get(position - (mAddSendToPhoneNumber ? 1 : 0)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        if(type == 0) {
            IViewDataBinder binder;

            // Only ContactCell views carry a binder in their tag; a recycled phone row fails the
            // instanceof check and is replaced.
            if (convertView == null || !(convertView instanceof ContactCell)) {
                convertView = ContactCell.type2(parent.getContext());
                binder = mUserViewDataBinderFactory.create(convertView);
                convertView.setTag(binder);
            } else {
                binder = (IViewDataBinder) convertView.getTag();
            }
            binder.bind((IUser) getItem(position), position);
        } else if(type == 1) {
              // The phone row is built anew on every call; convertView is not reused for it.
              convertView = new SendToPhoneCell(parent.getContext());
                ((SendToPhoneCell) convertView).setUser(mPhoneUser);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onFilterDataChanged(CharSequence constraint, UserList data) {
        mFilteredData = data;
        // The flag and phone user are set before notifyDataSetChanged so count, view types and
        // items agree when the list redraws.
        mAddSendToPhoneNumber = isPhoneNumber(constraint);
        if(mAddSendToPhoneNumber) {
            createPhoneUser(constraint);
        } else {
            mPhoneUser = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Called only after isPhoneNumber accepted the constraint, so it is non-empty. For "+123" the
     * name stays "+123" while the number and its short form both become "123".
     */
    private void createPhoneUser(CharSequence constraint) {
        mPhoneUser = new User();
        String phone = constraint.toString();
        mPhoneUser.setFullName(phone);
        if(constraint.charAt(0) == '+') {
            phone = phone.substring(1);
        }
        mPhoneUser.setPhoneNumber(PhoneNumber.mobile(phone, phone));
        mPhoneUser.setThumbnailResourceId(R.drawable.ic_call_24px);
    }

    private boolean isPhoneNumber(CharSequence constraint) {
        // Null or empty text is never treated as a number. A lone "+" leaves an empty string,
        // which is not treated as a number either.
        if (!TextUtils.isEmpty(constraint)) {
            String constraintStr = constraint.toString();
            if (constraint.charAt(0) == '+') {
                constraintStr = constraintStr.substring(1);
            }
            // For "+49" this checks "49" and returns true; "12a" returns false.
            return !constraintStr.isEmpty() && TextUtils.isDigitsOnly(constraintStr);
        }
        return false;
    }
}
