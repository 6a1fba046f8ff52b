/*
 * Lists the referral users held by the interactor as user rows, with a grey section cell reserved
 * for the position just past the last user. Every method reads the interactor's current list again
 * instead of caching it, so changes to that list show up on the next count or bind call. The
 * header slot is handled in isEnabled, getView and getItemViewType, while getCount and isEmpty
 * report only the user rows.
 */
package org.mimerel.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.mimerel.interactors.GemsReferralInteractor;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.Adapters.BaseFragmentAdapter;
import org.telegram.ui.Cells.GreySectionCell;
import org.telegram.ui.Cells.UserCell;

public class GemsReferrersAdapter extends BaseFragmentAdapter {

    private final GemsReferralInteractor referralController;

    private Context context;

    public GemsReferrersAdapter(Context context, GemsReferralInteractor referralController) {
        this.context = context;
        this.referralController = referralController;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        // The position equal to the user count is the header slot, so it is the only position
        // reported as not clickable.
        return i != referralController.getReferralUsers().size();
    }

    @Override
    public int getCount() {
        return referralController.getReferralUsers().size();
    }

    @Override
    public TLRPC.User getItem(int i) {
        // Positions outside the user range, such as the header slot, yield null instead of
        // throwing.
        int localCount = referralController.getReferralUsers().size();
        if (i >= 0 && i < localCount) {
            return referralController.getReferralUsers().get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The header text is set only when a new cell is built; a recycled header view keeps the
        // text it already has.
        if (i == referralController.getReferralUsers().size()) {
            if (view == null) {
                view = new GreySectionCell(context);
                ((GreySectionCell) view).setText(LocaleController.getString("GlobalSearch", R.string.GlobalSearch));
            }
        } else {
            if (view == null) {
                view = new UserCell(context, 1);
            }
            TLRPC.User user = getItem(i);
            if (user != null) {
                CharSequence status = null;
                CharSequence name = null;
                if (i < referralController.getReferralUsers().size()) {
                    CharSequence username = referralController.getReferralDetailNames().get(i);
                    // A detail name that starts with "@" plus the user's username goes to the
                    // status line and any other text is shown as the name. For example, user
                    // "alice" with detail "@alice" gets it as status. The detail list must have at
                    // least as many entries as the user list.
                    if (username != null && user.username != null && user.username.length() > 0 && username.toString().startsWith("@" + user.username)) {
                        status = username;
                    } else {
                        name = username;
                    }
                }
                ((UserCell) view).setData(user, name, status, 0);
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 1 is the header and type 0 a user row; with getViewTypeCount returning 2, recycled
        // views are only handed back to rows of the same kind.
        return i == referralController.getReferralUsers().size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return referralController.getReferralUsers().isEmpty();
    }
}
