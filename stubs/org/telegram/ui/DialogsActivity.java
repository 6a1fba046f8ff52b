// Stand-in for the host messenger app: the chat list of the signed-in user. A tap opens the chat, a
// long press offers favourites and deletion; the search item narrows the list by name.
package org.telegram.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.mimerel.util.TelegramDialogsHelper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Adapters.DialogsAdapter;

public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    protected DialogsAdapter dialogsAdapter;
    /**
     * In this stub nothing reads dialogsType from the constructor's Bundle, so it stays 0 unless a
     * subclass sets it. The host app's chat list takes its list type from its arguments.
     */
    protected int dialogsType;
    protected TextView spinner;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        TelegramDialogsHelper.create();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        TelegramDialogsHelper.destroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    /**
     * The stand-in forwards no messages, so a chat waiting for the chosen dialog is not told of it.
     */
    public void setDelegate(ChatActivity delegate) {
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (dialogsAdapter != null) {
            dialogsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onSearchCollapse() {
                        dialogsAdapter.setQuery(null);
                    }

                    @Override
                    public void onTextChanged(EditText editText) {
                        dialogsAdapter.setQuery(editText.getText().toString());
                    }
                });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(column);
        spinner = new TextView(context);
        spinner.setTextSize(15);
        spinner.setTextColor(0xff3e90cf);
        spinner.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        spinner.setText(TelegramDialogsHelper.getTypeInfos().get(0).getString());
        column.addView(spinner);

        ListView listView = new ListView(context);
        listView.setAdapter(dialogsAdapter = new DialogsAdapter(context, dialogsType));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                if ((int) id > 0) {
                    args.putInt("user_id", (int) id);
                } else {
                    args.putInt("chat_id", -(int) id);
                }
                presentFragment(new ChatActivity(args));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogOptions(dialogsAdapter.getItem(position));
                return true;
            }
        });
        column.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return fragmentView;
    }

    private void showDialogOptions(final TLRPC.Dialog dialog) {
        final boolean favourite = TelegramDialogsHelper.isFavDialog(dialog.id);
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        builder.setItems(new CharSequence[]{favourite ? "Remove from favourites" : "Add to favourites", "Delete chat"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 1) {
                    // This stub deletes the chat as soon as the option is picked. The host app
                    // first asks the user to confirm the deletion.
                    MessagesController.getInstance().deleteDialog(dialog.id, 0);
                } else if (favourite) {
                    TelegramDialogsHelper.removeToFavourites(dialog.id);
                } else {
                    TelegramDialogsHelper.addToFavourites(dialog.id);
                    dialogsAdapter.notifyDataSetChanged();
                }
            }
        });
        showDialog(builder.create());
    }
}
