/*
 * Extends the base profile screen to repurpose its username row on a user profile (non-zero
 * user_id). For a gem user the row shows "@username"; for anyone else it shows a red invite
 * prompt, and tapping it asks the ProfilePresenter to send referral text. The presenter is created
 * in onFragmentCreate before super runs, is bound to this view in createView, and reports back
 * through showInviteSuccess. Any nested profile screen opened from here is rebuilt as this
 * subclass, so the same row behavior carries down the navigation stack.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.mimerel.GetGemsLib;
import org.mimerel.presentation.interfaces.IProfilePresenterView;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.presenters.ProfilePresenter;
import org.mimerel.util.Logger;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.ProfileActivity;

public class GemsProfileActivity extends ProfileActivity implements IProfilePresenterView {
    private final static String TAG = GemsProfileActivity.class.getSimpleName();

    public GemsProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // The presenter is set before the base setup runs, so mPresenter is ready when createView
        // binds it.
        setPresenter(PresenterFactory.getInstance().createProfilePresenter());

        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        mPresenter.initializeView(this);

        return super.createView(context);
    }

    @Override
    protected boolean isChildAdapterItem(int position) {
        // Only the username row is routed to the onChild* hooks below; when user_id is 0, nothing
        // is routed here.
        return user_id != 0 && position == usernameRow;
    }

    @Override
    protected void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextDetailCell textDetailCell;

        // View types 2 and 3 come from getChildItemViewType: 2 for a gem user, 3 otherwise.
        switch (holder.getItemViewType()) {
            case 2:
                textDetailCell = (TextDetailCell) holder.itemView;
                if (position == usernameRow) {
                    TLRPC.User user = MessagesController.getInstance().getUser(user_id);
                    // A missing or empty username still renders as a lone "@".
                    String value = "";
                    if (user != null && user.username != null && user.username.length() != 0) {
                        value = user.username;
                    }
                    String string = "@" + value;
                    textDetailCell.setTextAndValue(string, LocaleController.getString("Username", R.string.Username));
                }
                break;
            case 3:
                TextCell textCell = (TextCell) holder.itemView;
                if (position == usernameRow) {
                    TLRPC.User user = MessagesController.getInstance().getUser(user_id);
                    // The invite text uses a fixed English format string rather than a string
                    // resource.
                    textCell.setTextColor(0xffc55959);
                    textCell.setText(String.format("Invite %s to GetGems", ContactsController.formatName(user.first_name, user.last_name)));
                }
                break;
        }
    }

    @Override
    protected int getChildItemViewType(int position) {
        // isGemUser is queried on every call, so the row type follows the user center's current
        // answer.
        if (user_id != 0 && position == usernameRow) {
            boolean isGemUser = GetGemsLib.getInstance().getUserCenter().isGemUser(user_id);
            return isGemUser ?  2 : 3;
        } else {
            return super.getChildItemViewType(position);
        }
    }


    @Override
    protected boolean childOnItemClick(View view, int position) {
        boolean handled = false;
        if (user_id != 0 && position == usernameRow) {
            // Returns true only for the username row on a user profile, after delegating the tap
            // to the presenter.
            Logger.info(TAG, "Clicked usernameRow");
            ((ProfilePresenter ) mPresenter).sendReferralText(user_id, false);
            handled = true;
        }

        return handled;
    }

    @Override
    protected boolean isChildAdapterEnabled(int position) {
        if (user_id != 0 && position == usernameRow) {
            // The row is clickable only for non-gem users, which is the invite cell (type 3);
            // every other child position reports disabled.
            return !GetGemsLib.getInstance().getUserCenter().isGemUser(user_id);
        }

        return false;
    }

    @Override
    public boolean presentFragment(BaseFragment fragment) {
        // Any ProfileActivity being pushed is rebuilt as a GemsProfileActivity from the same
        // arguments. The user lookup only feeds the log line, and a user missing from the cache
        // just skips the log.
        if (fragment instanceof ProfileActivity) {
            Bundle args = ((ProfileActivity) fragment).getArguments();
            int user = args.getInt("user_id");

            TLRPC.User currentUser = MessagesController.getInstance().getUser(user);

            if (currentUser != null) {
                Logger.info(TAG, "Opening Profile Gem Username '%s' ID %d", ContactsController.formatName(currentUser.first_name, currentUser.last_name), user);
            }
            fragment = new GemsProfileActivity(args);
        }

        return super.presentFragment(fragment);
    }

    @Override
    public void showInviteSuccess() {
        // Both strings are resolved through the parent activity, so this method relies on the
        // fragment being attached.
        needShowSuccessAlert(getParentActivity().getString(org.mimerel.getgems.R.string.Success),
                getParentActivity().getString(org.mimerel.getgems.R.string.GemsInviteSuccessful));
    }

    @Override
    public Context getContext() {
        // The presenter gets its Context from the hosting activity.
        return getParentActivity();
    }
}
