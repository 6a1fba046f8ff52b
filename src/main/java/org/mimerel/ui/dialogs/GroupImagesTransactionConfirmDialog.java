/*
 * PIN confirmation for a transaction sent to a group, showing the participants as a grid of
 * avatars with check boxes. The constructor sorts the participant list in place; the grid cells,
 * the select-all button and the confirm check all read and change the selection flags on those
 * same participant objects. Each change goes through notifyItemChanged, which sets the neutral
 * button's label, recomputes the fee and message, and redraws the grid. initBuilder creates
 * mAdapter, so selection changes depend on it having run. Confirmation is refused with an error
 * animation while no participant is selected.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.wallets.BtcWallet;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.Components.GemsBackupImageView;
import org.mimerel.ui.Components.GemsCheckBox;
import org.mimerel.util.GemsAdapterUtil;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.ContactsController;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.Components.LayoutHelper;

public class GroupImagesTransactionConfirmDialog extends TransactionConfirmDialog {

    private final List<Transaction.GroupParticipant> mUsers;
    /**
     * True for BTC wallets, which get a taller message area: at least 6 lines instead of 3.
     */
    private final boolean mIsBtc;
    /**
     * True while the neutral button reads "UnSelectAll"; a click on it sets every participant's
     * selection to the opposite of this flag.
     */
    private boolean mIsUnselectAllIsShowing;

    private UsersAdapter mAdapter;

    private static final String TAG = GroupImagesTransactionConfirmDialog.class.getSimpleName();

    public GroupImagesTransactionConfirmDialog(Context context, Transaction transaction) {
        super(context, transaction);
        mIsBtc = transaction.getWallet() instanceof BtcWallet;

        // The destination must be a GroupUserDestination, otherwise the cast throws
        // ClassCastException.
        Transaction.GroupUserDestination destination = (Transaction.GroupUserDestination) transaction.getDestination();
        mUsers = destination.getParticipants();

        // selected participants first
        Collections.sort(mUsers, new Comparator<Transaction.GroupParticipant>() {
            @Override
            public int compare(Transaction.GroupParticipant user1, Transaction.GroupParticipant user2) {
                if (user1.isSelected() == user2.isSelected()) {
                    return 0;
                }
                return (user1.isSelected() ? -1 : 1);
            }
        });
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View pinEditText = createPinEditText(mTitle);
        linearLayout.addView(pinEditText);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pinEditText.getLayoutParams();
        params.topMargin = AndroidUtilities.dp(15);

        mMessageTextView = new TextView(mContext);
        mMessageTextView.setGravity(Gravity.CENTER);
        mMessageTextView.setTextSize(16);
        mMessageTextView.setText(mMessage);
        mMessageTextView.setPadding(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(30), 0);
        mMessageTextView.setMinLines(mIsBtc ? 6 : 3);
        linearLayout.addView(mMessageTextView);
        params = (LinearLayout.LayoutParams) mMessageTextView.getLayoutParams();
        params.bottomMargin = AndroidUtilities.dp(8);

        GridView gridView = new GemsGridView(mContext);
        // The -1 and -2 match Android's MATCH_PARENT and WRAP_CONTENT values: full width and as
        // tall as the rows need.
        linearLayout.addView(gridView, LayoutHelper.createLinear(-1, -2));

        // AUTO_FIT with 80dp columns fits as many columns as the width allows, so a grid about
        // 320dp wide shows 4 avatars per row.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setVerticalSpacing(AndroidUtilities.dp(5));
        gridView.setColumnWidth(AndroidUtilities.dp(80));
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(mAdapter = new UsersAdapter());
        // The flag starts true to match the "UnSelectAll" label set on the neutral button just
        // below.
        mIsUnselectAllIsShowing = true;

        builder.neutralText(org.mimerel.getgems.R.string.UnSelectAll).neutralColor(mContext.getResources().getColor(org.telegram.messenger.R.color.gems))
                .negativeText(LocaleController.getString("Cancel", R.string.Cancel)).negativeColor(mContext.getResources().getColor(R.color.pressed_gems))
                .customView(linearLayout, false);

        // This shows the message as it stands when the layout is built; later selection changes
        // refresh it through notifyItemChanged.
        updateMessage();
    }

    @Override
    protected void onPositiveButtonClick(MaterialDialog dialog) {
        // Clicks made while the transaction is in progress are ignored.
        if (!isInProgress()) {
            if (!isAtLeastOneSelected()) {
                animateError();
            } else {
                super.onPositiveButtonClick(dialog);
            }
        }
    }

    /**
     * The method returns true as soon as any participant is marked selected; an empty list gives
     * false.
     */
    private boolean isAtLeastOneSelected() {
        boolean result = false;
        for (Transaction.GroupParticipant user : mUsers) {
            if (user.isSelected()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onNeutralButtonClick(MaterialDialog dialog) {
        if (!isInProgress()) {
            for (Transaction.GroupParticipant user : mUsers) {
                // When the flag is true every participant is deselected, and when it is false
                // every one is selected. setChanged(true) marks each one for the next grid bind.
                user.setSelected(!mIsUnselectAllIsShowing);
                user.setChanged(true);
            }
            notifyItemChanged();
        }
    }

    private void notifyItemChanged() {
        // The label reflects the result rather than the click: one unselected participant is
        // enough to show "SelectAll" and clear the flag.
        boolean isAllSelected = isAllSelected();
        if (!isAllSelected) {
            mIsUnselectAllIsShowing = false;
            mDialog.setActionButton(DialogAction.NEUTRAL, mContext.getString(org.mimerel.getgems.R.string.SelectAll));
        } else {
            mIsUnselectAllIsShowing = true;
            mDialog.setActionButton(DialogAction.NEUTRAL, mContext.getString(org.mimerel.getgems.R.string.UnSelectAll));
        }
        // The fee is recomputed before the message is refreshed so the text shows the new amount,
        // and the grid is redrawn last.
        updateMessageWithFee(mTransaction);
        updateMessage();
        mAdapter.notifyDataSetChanged();
    }

    private boolean isAllSelected() {
        // This is true only when every participant is selected; an empty list also gives true.
        boolean isAllSelected = true;
        for (Transaction.GroupParticipant user : mUsers) {
            isAllSelected &= user.isSelected();
        }
        return isAllSelected;
    }

    /**
     * Plain GridView subclass that only passes the three constructor forms through.
     */
    public class GemsGridView extends GridView {

        public GemsGridView(Context context) {
            super(context);
        }

        public GemsGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GemsGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    /**
     * Binds participants in their sorted order, so selected ones come first as the grid opens.
     */
    private class UsersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return mUsers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_user, viewGroup, false);
            }
            // A new holder is made on each bind. Because setOnClickListener replaces the view's
            // earlier listener, a recycled view always toggles the participant it was last bound
            // to.
            UserViewHolder viewHolder = new UserViewHolder(convertView);
            viewHolder.setUser(mUsers.get(i));
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        class UserViewHolder extends RecyclerView.ViewHolder {

            private final TextView mTextView;
            private final GemsBackupImageView mImageView;
            private final GemsCheckBox mCheckbox;
            private Transaction.GroupParticipant mGroupParticipant;

            public UserViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.textView);
                mImageView = (GemsBackupImageView) itemView.findViewById(R.id.imageView);
                mCheckbox = (GemsCheckBox) itemView.findViewById(org.mimerel.getgems.R.id.checkbox);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isInProgress()) {
                            // The click flips this one participant and marks it changed before the
                            // shared refresh runs.
                            UserViewHolder.this.mGroupParticipant.toggleSelected();
                            UserViewHolder.this.mGroupParticipant.setChanged(true);
                            notifyItemChanged();
                        }
                    }
                });
            }

            public void setUser(Transaction.GroupParticipant groupParticipant) {
                this.mGroupParticipant = groupParticipant;

                TLRPC.User user = GemsAdapterUtil.getTLUser(groupParticipant.getUser());
                String textSource = ContactsController.formatName(user.first_name, user.last_name);
                mTextView.setText(textSource);
                GemsAvatarDrawable avatarDrawable = new GemsAvatarDrawable(user, true);
                mImageView.setRoundRadius(AndroidUtilities.dp(25));
                // photo stays null when the user has no photo; the avatar drawable is passed along
                // with it either way.
                TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
                boolean isSelected = groupParticipant.isSelected();
                // The changed flag is passed with the state and then cleared, so only the first
                // bind after a toggle passes true; later rebinds, such as scrolling, pass false.
                if (isSelected) {
                    mCheckbox.setChecked(true, mGroupParticipant.isChanged());
                } else {
                    mCheckbox.setChecked(false, mGroupParticipant.isChanged());
                }
                mGroupParticipant.setChanged(false);
                mImageView.setImage(photo, "50_50", avatarDrawable);
            }
        }
    }
}
