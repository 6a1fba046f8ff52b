/*
 * PIN confirmation for a group transaction that keeps the base layout and adds a neutral button
 * that opens a list of the participants, each shown with the transaction's amount. While the
 * static feature flag is on, tapping a row toggles that participant, then the fee and message are
 * recomputed. The list dialog and this dialog work on the same participant objects taken from the
 * destination.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.mimerel.entities.transactions.Transaction;
import org.mimerel.ui.Components.GemsUserCell;
import org.telegram.messenger.R;
import org.telegram.ui.Adapters.BaseFragmentAdapter;

public class GroupTransactionConfirmDialog extends TransactionConfirmDialog {

    private final Transaction.GroupUserDestination mDestination;
    private final List<Transaction.GroupParticipant> mUsers;
    /**
     * Static, so its value is shared by every instance; it decides whether rows in the participant
     * list respond to taps.
     */
    private static boolean IS_SELECT_FEATURE_ENABLED = true;
    private static final String TAG = GroupTransactionConfirmDialog.class.getSimpleName();

    public GroupTransactionConfirmDialog(Context context, Transaction transaction) {
        super(context, transaction);
        // The destination must be a GroupUserDestination, otherwise the cast throws
        // ClassCastException.
        mDestination = (Transaction.GroupUserDestination) transaction.getDestination();
        mUsers = mDestination.getParticipants();
    }


    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        super.initBuilder(builder);

        builder.neutralText(org.mimerel.getgems.R.string.GemsUserList)
                .neutralColor(mContext.getResources().getColor(org.telegram.messenger.R.color.gems));

    }

    @Override
    protected void onNeutralButtonClick(MaterialDialog dialog) {
        if (!isInProgress()) {
            ListView listView = new ListView(mContext);

            ListAdapter adapter = new ListAdapter(mUsers);
            listView.setAdapter(adapter);
            // The click listener is attached right after show(); both run on the UI thread before
            // any tap can be dispatched.
            DialogHelper.getInstance().createGeneralBuilder(mContext).positiveText(mContext.getString(org.telegram.messenger.R.string.OK)).customView(listView, false).build().show();
            if (IS_SELECT_FEATURE_ENABLED) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Selecting is always allowed, but deselecting works only while more than
                        // one participant is selected. With 2 selected, tapping one leaves 1. With
                        // 1 selected, tapping it does nothing, so at least one always remains
                        // selected.
                        int selectedCounter = 0;
                        for (Transaction.GroupParticipant user : mUsers) {
                            selectedCounter += user.isSelected() ? 1 : 0;
                        }
                        if (selectedCounter > 1 || !mUsers.get(i).isSelected()) {
                            mUsers.get(i).toggleSelected();
                            adapter.notifyDataSetChanged();
                            // The fee is recomputed before the message is refreshed so the confirm
                            // dialog shows the new total.
                            updateMessageWithFee(mTransaction);
                            updateMessage();
                        }
                    }
                });
            }
        }
    }

    private class ListAdapter extends BaseFragmentAdapter {

        /**
         * This is the dialog's own participant list, so toggles made in the listener show up on
         * the next redraw.
         */
        List<Transaction.GroupParticipant> users;

        public ListAdapter(List<Transaction.GroupParticipant> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new GemsUserCell(mContext, 5);
            }
            ((GemsUserCell) view).setData(users.get(i), mTransaction.getAmountString());

            return view;
        }
    }
}
