/*
 * Shows a PIN dialog for a group payment in which each participant appears as an avatar tile with
 * a checkbox, in a grid under the message. The participant list comes from the transaction
 * processor's group destination and is sorted so that selected entries come first. Tapping a tile
 * or the neutral button changes selection flags, then notifyItemChanged relabels the neutral
 * button, recomputes the fee message and redraws the grid. The positive button passes to the
 * parent handler only when at least one participant is selected, and every interaction is ignored
 * while isInProgress() reports true.
 */
package org.mimerel.ui.dialogs.pinCode;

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

import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.transactions.TransactionProcessor.GroupParticipant;
import org.mimerel.domain.transactions.TransactionProcessor.GroupUserDestination;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.presentation.ui.dialogs.configurations.PinConfig;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.Components.GemsBackupImageView;
import org.mimerel.ui.Components.GemsCheckBox;
import org.mimerel.util.LayoutHelper;
import org.mimerel.util.TelegramUserUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;

public class GroupImagesTxPinDialog extends TxPinDialog {
    private static final String TAG = GroupImagesTxPinDialog.class.getSimpleName();
    private final boolean mIsBtc;
    private final List<GroupParticipant> mUsers;
    private UsersAdapter mAdapter;
    private boolean mIsUnselectAllIsShowing;

    public GroupImagesTxPinDialog(DialogConfiguration configuration, TransactionProcessor transactionProcessor) {
        super(configuration, transactionProcessor);
        // A BTC wallet gives the message view a minimum of six lines instead of three.
        mIsBtc = transactionProcessor.getWallet() instanceof BtcWallet;
        // The cast assumes the destination is a GroupUserDestination; any other type throws
        // ClassCastException in the constructor.
        GroupUserDestination destination = ((GroupUserDestination) transactionProcessor.getDestination());
        // The adapter, the selection checks and the neutral button all read this one list.
        mUsers = destination.getParticipants();

        // selected participants first
        Collections.sort(mUsers, new Comparator<GroupParticipant>() {
            @Override
            public int compare(GroupParticipant lhs, GroupParticipant rhs) {
                // Equal selection returns 0, and Collections.sort is stable, so [A off, B on, C
                // on] becomes [B, C, A] and each group keeps its order.
                if (lhs.isSelected() == rhs.isSelected()) return 0;
                return lhs.isSelected() ? -1 : 1;
            }
        });
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        View pinLayout = createTitleView();
        layout.addView(pinLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pinLayout.getLayoutParams();
        params.topMargin = AndroidUtilities.dp(15);

        mMessageTextView = new TextView(mContext);
        mMessageTextView.setGravity(Gravity.CENTER);
        mMessageTextView.setTextSize(16);
        mMessageTextView.setText(mMessage);
        mMessageTextView.setPadding(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(30), 0);
        mMessageTextView.setMinLines(mIsBtc ? 6 : 3);
        layout.addView(mMessageTextView);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mMessageTextView.getLayoutParams();
        params1.bottomMargin = AndroidUtilities.dp(8);

        GemsGridView gridView = new GemsGridView(mContext);
        layout.addView(gridView, LayoutHelper.createLinear(-1, -2));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setVerticalSpacing(AndroidUtilities.dp(5));
        // With AUTO_FIT and an 80dp column width, the column count follows the width the grid
        // gets.
        gridView.setColumnWidth(AndroidUtilities.dp(80));
        gridView.setGravity(Gravity.CENTER);
        // The adapter is kept in a field so notifyItemChanged can redraw the grid after selection
        // changes.
        gridView.setAdapter(mAdapter = new UsersAdapter());

        // Matches the UnSelectAll label set on the neutral button below, so the first neutral
        // press deselects everyone.
        mIsUnselectAllIsShowing = true;

        // Only configurations that are not a PinConfig get an explicit OK positive button here.
        if (!(mDialogConfiguration instanceof PinConfig)) {
            builder.positiveColor(mContext.getResources().getColor(org.mimerel.getgems.R.color.gems))
                    .positiveText(mContext.getString(R.string.OK));
        }

        builder.neutralText(org.mimerel.getgems.R.string.UnSelectAll)
                .neutralColor(mContext.getResources().getColor(org.mimerel.getgems.R.color.gems))
                .negativeText(LocaleController.getString("Cancel", R.string.Cancel))
                .negativeColor(mContext.getResources().getColor(org.mimerel.getgems.R.color.pressed_gems))
                .customView(layout, false);
        // Copies mMessage into the message view created above.
        updateMessage();
    }

    @Override
    protected void onPositiveButtonClick(MaterialDialog dialog) {
        if (isInProgress()) return;

        // With nothing selected the dialog plays its error animation and stays open.
        if (!isAtLeastOneSelected()) {
            animateError();
        } else {
            super.onPositiveButtonClick(dialog);
        }
    }

    /**
     * Returns false for an empty list.
     */
    private boolean isAtLeastOneSelected() {
        boolean isAtLeastOneSelected = false;
        for (GroupParticipant user : mUsers) {
            if (user.isSelected()) isAtLeastOneSelected = true;
        }
        return isAtLeastOneSelected;
    }

    @Override
    protected void onNeutralButtonClick(MaterialDialog dialog) {
        if (isInProgress()) return;

        for (GroupParticipant user : mUsers) {
            // While the label reads UnSelectAll every flag becomes false, otherwise every flag
            // becomes true. setChanged(true) makes the next bind animate the checkbox.
            user.setSelected(!mIsUnselectAllIsShowing);
            user.setChanged(true);
        }
        notifyItemChanged();
    }

    /**
     * The label follows the real state rather than simply flipping. One unselected participant is
     * enough to show SelectAll, and only a fully selected list shows UnSelectAll.
     */
    private void notifyItemChanged() {
        boolean isAllSelected = isAllSelected();
        if (!isAllSelected) {
            mIsUnselectAllIsShowing = false;
            mDialog.setActionButton(DialogAction.NEUTRAL, mContext.getString(org.mimerel.getgems.R.string.SelectAll));
        } else {
            mIsUnselectAllIsShowing = true;
            mDialog.setActionButton(DialogAction.NEUTRAL, mContext.getString(org.mimerel.getgems.R.string.UnSelectAll));
        }

        // The fee update runs before updateMessage, so the text view is refreshed after the
        // recalculation.
        updateMessageWithFee(mTransactionProcessor);
        updateMessage();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, because the accumulator starts at true and no element clears
     * it.
     */
    private boolean isAllSelected() {
        boolean isAllSelected = true;
        for (GroupParticipant user : mUsers) {
            isAllSelected &= user.isSelected();
        }
        return isAllSelected;
    }


    /**
     * Adds only constructors to GridView.
     */
    public class GemsGridView extends GridView {
        public GemsGridView(Context context) {
            super(context);
        }

        public GemsGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GemsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    private class UsersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, but a new holder is built on each call. Its click
            // listener replaces the previous one, so a tap acts on the participant bound most
            // recently.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_user, parent, false);
            UserViewHolder viewHolder = new UserViewHolder(convertView);
            viewHolder.setUser(mUsers.get(position));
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
            private GroupParticipant mGroupParticipant;

            public UserViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(org.mimerel.getgems.R.id.textView);
                mImageView = (GemsBackupImageView) itemView.findViewById(org.mimerel.getgems.R.id.imageView);
                mCheckbox = (GemsCheckBox) itemView.findViewById(org.mimerel.getgems.R.id.checkbox);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInProgress()) return;
                        // Toggles only this tile's participant. The changed flag makes the rebind
                        // triggered by notifyItemChanged animate the checkbox.
                        mGroupParticipant.toggleSelected();
                        mGroupParticipant.setChanged(true);
                        notifyItemChanged();
                    }
                });
            }

            public void setUser(GroupParticipant groupParticipant) {
                mGroupParticipant = groupParticipant;
                TLRPC.User user = TelegramUserUtil.getTLUser(groupParticipant.getUser());
                String fullName = ContactsController.formatName(user.first_name, user.last_name);
                mTextView.setText(fullName);
                GemsAvatarDrawable avatarDrawable = new GemsAvatarDrawable(user, true);
                mImageView.setRoundRadius(AndroidUtilities.dp(25));
                // Stays null when the user has no photo, so setImage gets only the avatar drawable
                // to show.
                TLRPC.FileLocation photo = null;
                if (user.photo != null)
                    photo = user.photo.photo_small;

                // The checkbox animates only when the participant is flagged as changed.
                if (groupParticipant.isSelected())
                    mCheckbox.setChecked(true, mGroupParticipant.isChanged());
                else
                    mCheckbox.setChecked(false, mGroupParticipant.isChanged());
                // Clearing the flag means later rebinds, such as scrolling back to a tile, set the
                // checkbox without animating.
                mGroupParticipant.setChanged(false);

                mImageView.setImage(photo, "50_50", avatarDrawable);
            }
        }
    }
}
