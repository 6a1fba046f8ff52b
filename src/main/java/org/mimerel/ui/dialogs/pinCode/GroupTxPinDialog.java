/*
 * Shows a group payment PIN dialog that keeps the parent's layout and adds a neutral button. That
 * button opens a second dialog listing the participants, each row showing the user and the
 * transaction amount string. Taps in that list toggle selection on the destination's participant
 * list, refresh the rows and recompute the fee message, but never clear the last selected
 * participant.
 */
package org.mimerel.ui.dialogs.pinCode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.transactions.TransactionProcessor.GroupParticipant;
import org.mimerel.domain.transactions.TransactionProcessor.GroupUserDestination;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.ui.Components.GemsUserCell;
import org.mimerel.ui.dialogs.DialogHelper;
import org.telegram.ui.Adapters.BaseFragmentAdapter;

public class GroupTxPinDialog extends TxPinDialog {
    private static final String TAG = GroupTxPinDialog.class.getSimpleName();
    /**
     * A static, non-final flag, so it decides for every instance whether list rows respond to
     * taps.
     */
    private static boolean IS_SELECT_FEATURE_ENABLED = true;
    private final GroupUserDestination mDestination;
    private final List<GroupParticipant> mUsers;

    public GroupTxPinDialog(DialogConfiguration configuration, TransactionProcessor transactionProcessor) {
        super(configuration, transactionProcessor);
        mDestination = (GroupUserDestination) transactionProcessor.getDestination();
        mUsers = mDestination.getParticipants();
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        super.initBuilder(builder);
        builder.neutralText(R.string.GemsUserList)
                .neutralColor(mContext.getResources().getColor(R.color.gems));
    }

    @Override
    protected void onNeutralButtonClick(MaterialDialog dialog) {
        if (isInProgress()) return;

        // Each press builds a new list, adapter and dialog, and that dialog has only an OK button.
        ListView listView = new ListView(mContext);
        final ListAdapter adapter = new ListAdapter(mUsers);
        listView.setAdapter(adapter);
        DialogHelper.getInstance().createGeneralBuilder(mContext)
                .positiveText(mContext.getString(org.telegram.messenger.R.string.OK))
                .customView(listView, false)
                .build()
                .show();

        // The listener is attached after show(), and only while the static flag is true.
        if (IS_SELECT_FEATURE_ENABLED) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    int selectedCounter = 0;
                    for (GroupParticipant user : mUsers)
                        selectedCounter += user.isSelected() ? 1 : 0;

                    // the last selected participant can't be deselected
                    if (selectedCounter > 1 || !mUsers.get(i).isSelected()) {
                        mUsers.get(i).toggleSelected();
                        adapter.notifyDataSetChanged();
                        // The fee update runs before updateMessage so the message is refreshed
                        // after the recalculation.
                        updateMessageWithFee(mTransactionProcessor);
                        updateMessage();
                    }
                }
            });
        }
    }

    private class ListAdapter extends BaseFragmentAdapter {
        List<GroupParticipant> users;

        public ListAdapter(List<GroupParticipant> users) {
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
            if (view == null)
                view = new GemsUserCell(mContext, 5);

            ((GemsUserCell) view).setData(users.get(i), mTransactionProcessor.getAmountString());
            return view;
        }
    }
}
