// Stand-in for the host messenger app: one chat (with a user or a group). It lists the messages,
// sends what is typed, and offers reply, copy and selection on a long press. The wallet add-on's
// hooks (gems*, process*) are called where its subclass expects them.
package org.telegram.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mimerel.ui.Components.GemsChatActivityEnterView;
import org.mimerel.util.ValuedStickerWrapper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SizeNotifierFrameLayout;

public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int OPTION_DELETE_CHAT = 1;
    private static final int OPTION_SELECT = 2;
    private static final int OPTION_COPY = 3;
    private static final int OPTION_REPLY = 8;
    private static final int ATTACH_BTC = 7;
    private static final int ATTACH_GEMS = 8;
    private static final int CLOSE_SELECTION = 10;

    protected TLRPC.User currentUser;
    protected TLRPC.Chat currentChat;
    protected TLRPC.EncryptedChat currentEncryptedChat;
    protected TLRPC.ChatFull info;
    protected long dialog_id;
    protected ChatActivityEnterView chatActivityEnterView;
    protected View headerItem;
    protected MessageObject replyingMessageObject;
    protected MessageObject selectedObject;
    protected Object forwardingMessages;
    protected Object replyImageLocation;
    @SuppressWarnings("unchecked")
    protected HashMap<Integer, MessageObject>[] messagesDict = new HashMap[]{new HashMap<>(), new HashMap<>()};
    @SuppressWarnings("unchecked")
    protected HashMap<Integer, Object>[] selectedMessagesIds = new HashMap[]{new HashMap<>(), new HashMap<>()};
    @SuppressWarnings("unchecked")
    protected HashMap<Integer, Object>[] selectedMessagesCanCopyIds = new HashMap[]{new HashMap<>(), new HashMap<>()};

    private final ArrayList<MessageObject> messages = new ArrayList<>();
    private BaseAdapter chatAdapter;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Only user and group chats are opened here, from "user_id" or "chat_id"; the messenger's
        // chat also opens secret chats from their own argument, which this stub never reads, so
        // currentEncryptedChat stays null.
        int userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        if (userId != 0) {
            currentUser = MessagesController.getInstance().getUser(userId);
            dialog_id = userId;
        } else if (chatId != 0) {
            currentChat = MessagesController.getInstance().getChat(chatId);
            dialog_id = -chatId;
        }
        if (currentUser == null && currentChat == null) {
            return false;
        }
        // All stored messages are taken at once from the controller, while the messenger's chat
        // asks for a page of history and receives it later through a notification.
        for (MessageObject messageObject : MessagesController.getInstance().getMessages(dialog_id)) {
            addMessage(messageObject);
        }
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        if (currentChat != null) {
            MessagesController.getInstance().loadChatInfo(currentChat.id, null, false);
        }
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    private void addMessage(MessageObject messageObject) {
        messages.add(messageObject);
        messagesDict[0].put(messageObject.getId(), messageObject);
    }

    private String getTitle() {
        if (currentUser != null) {
            return ContactsController.formatName(currentUser.first_name, currentUser.last_name);
        }
        return currentChat != null ? currentChat.title : "";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (gemsOnActionBarItemClick(id)) {
                    return;
                }
                if (id == -1) {
                    finishFragment();
                } else if (id == OPTION_DELETE_CHAT) {
                    // The dialog is deleted as soon as the item is chosen, with no confirmation,
                    // while the messenger's chat first asks the user to confirm.
                    MessagesController.getInstance().deleteDialog(dialog_id, 0);
                    finishFragment();
                } else if (id == CLOSE_SELECTION) {
                    clearSelection();
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        headerItem = menu.addItem(0, R.drawable.ic_ab_other);
        ((ActionBarMenuItem) headerItem).addSubItem(OPTION_DELETE_CHAT, "Delete chat", 0);
        // The selection mode holds only a close item; the messenger's chat also offers actions
        // such as copy, forward and delete on the selected messages.
        actionBar.createActionMode().addItem(CLOSE_SELECTION, R.drawable.ic_ab_back);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                if (currentUser != null) {
                    args.putInt("user_id", currentUser.id);
                } else {
                    args.putInt("chat_id", currentChat.id);
                }
                presentFragment(new ProfileActivity(args));
            }
        });

        SizeNotifierFrameLayout contentView = new SizeNotifierFrameLayout(context);
        fragmentView = contentView;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        contentView.setBackgroundColor(0xffdfe6ed);

        final ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatAdapter = new MessagesAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionBar.isActionModeShowed()) {
                    MessageObject messageObject = messages.get(position);
                    if (selectedMessagesIds[0].containsKey(messageObject.getId())) {
                        selectedMessagesIds[0].remove(messageObject.getId());
                        selectedMessagesCanCopyIds[0].remove(messageObject.getId());
                        updateVisibleRows();
                    } else {
                        addToSelectedMessages(messageObject);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                createMenu(messages.get(position));
                return true;
            }
        });
        column.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        chatActivityEnterView = new GemsChatActivityEnterView(getParentActivity(), contentView, this, true);
        chatActivityEnterView.setDialogId(dialog_id);
        ImageView attach = new ImageView(context);
        attach.setScaleType(ImageView.ScaleType.CENTER);
        attach.setImageResource(android.R.drawable.ic_input_add);
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
                builder.setItems(new CharSequence[]{"Gems", "Bitcoin"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processSelectedAttach(which == 0 ? ATTACH_GEMS : ATTACH_BTC);
                    }
                });
                showDialog(builder.create());
            }
        });
        chatActivityEnterView.addToAttachLayout(attach);
        column.addView(chatActivityEnterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.didReceivedNewMessages && (Long) args[0] == dialog_id) {
            @SuppressWarnings("unchecked")
            ArrayList<MessageObject> arrived = (ArrayList<MessageObject>) args[1];
            for (MessageObject messageObject : arrived) {
                addMessage(messageObject);
            }
            updateVisibleRows();
        } else if (id == NotificationCenter.chatInfoDidLoaded && currentChat != null && ((TLRPC.ChatFull) args[0]).id == currentChat.id) {
            info = (TLRPC.ChatFull) args[0];
            gemsOnChatDidLoad();
        } else if (id == NotificationCenter.updateInterfaces && actionBar != null) {
            actionBar.setTitle(getTitle());
            updateVisibleRows();
        }
    }

    /**
     * Told when the chat's information (its members) has arrived.
     */
    protected void gemsOnChatDidLoad() {
    }

    /**
     * @return true when the add-on handled the action bar item.
     */
    protected boolean gemsOnActionBarItemClick(int id) {
        return false;
    }

    /**
     * Told of each text message the user sends.
     */
    protected void gemsOnMessageSend(String message) {
    }

    public void processSendingText(Editable text) {
        String message = text.toString().trim();
        if (message.length() == 0) {
            return;
        }
        SendMessagesHelper.getInstance().sendMessage(message, dialog_id, replyingMessageObject, null, true,
                chatActivityEnterView != null && chatActivityEnterView.asAdmin(), null, null, null);
        showReplyPanel(false, null, null, null, false, true);
        gemsOnMessageSend(message);
    }

    /**
     * A sticker with a value is paid for by the add-on first; here it is sent at once.
     */
    protected void processValuedSticker(TLRPC.Document sticker, List<Integer> mentionedUserIds, ValuedStickerWrapper.Callback callback) {
        callback.onSendSticker(sticker);
    }

    /**
     * The stand-in's attach menu holds only the add-on's payment entries, which its subclass
     * handles; there is nothing of the messenger's own to attach.
     */
    protected void processSelectedAttach(int which) {
    }

    /**
     * Only the reply case is kept: the messages, webPage, cancel and animated arguments are
     * ignored, so no forward or link preview panel is shown, unlike in the messenger's chat.
     */
    public void showReplyPanel(boolean show, MessageObject messageObject, Object messages, Object webPage, boolean cancel, boolean animated) {
        replyingMessageObject = show ? messageObject : null;
        if (chatActivityEnterView != null) {
            chatActivityEnterView.setReplyingMessageObject(replyingMessageObject);
        }
    }

    private void createMenu(MessageObject messageObject) {
        if (actionBar.isActionModeShowed()) {
            return;
        }
        selectedObject = messageObject;
        ArrayList<CharSequence> items = new ArrayList<>();
        final ArrayList<Integer> options = new ArrayList<>();
        items.add("Reply");
        options.add(OPTION_REPLY);
        if (!messageObject.isSticker()) {
            items.add("Copy");
            options.add(OPTION_COPY);
        }
        items.add("Select");
        options.add(OPTION_SELECT);
        if (processGemsOptionDialog(items, options)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processSelectedOption(options.get(which));
            }
        });
        builder.setTitle(LocaleController.getString("Message", R.string.Message));
        showDialog(builder.create());
    }

    /**
     * @return true when the add-on showed the message's options itself.
     */
    protected boolean processGemsOptionDialog(ArrayList<CharSequence> items, ArrayList<Integer> options) {
        return false;
    }

    protected void processSelectedOption(int option) {
        if (selectedObject == null) {
            return;
        }
        if (option == OPTION_REPLY) {
            showReplyPanel(true, selectedObject, null, null, false, true);
        } else if (option == OPTION_COPY) {
            ClipboardManager clipboard = (ClipboardManager) getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", selectedObject.messageText));
        } else if (option == OPTION_SELECT) {
            actionBar.showActionMode();
            addToSelectedMessages(selectedObject);
        }
        selectedObject = null;
    }

    protected void addToSelectedMessages(MessageObject messageObject) {
        selectedMessagesIds[0].put(messageObject.getId(), messageObject);
        if (!messageObject.isSticker()) {
            selectedMessagesCanCopyIds[0].put(messageObject.getId(), messageObject);
        }
        updateVisibleRows();
    }

    private void clearSelection() {
        for (int a = 1; a >= 0; a--) {
            selectedMessagesIds[a].clear();
            selectedMessagesCanCopyIds[a].clear();
        }
        actionBar.hideActionMode();
        updateVisibleRows();
    }

    protected void updateVisibleRows() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (actionBar != null && actionBar.isActionModeShowed()) {
            clearSelection();
            return false;
        }
        return true;
    }

    /**
     * Each message is drawn as one plain text bubble, with "[Sticker]" standing in for any
     * sticker, where the messenger draws full message cells with sticker images, media and times.
     */
    private class MessagesAdapter extends BaseAdapter {
        private final Context context;

        MessagesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(3), AndroidUtilities.dp(8), AndroidUtilities.dp(3));
                TextView bubble = new TextView(context);
                bubble.setTextSize(16);
                bubble.setTextColor(0xff212121);
                bubble.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(6), AndroidUtilities.dp(10), AndroidUtilities.dp(6));
                row.addView(bubble, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            MessageObject messageObject = messages.get(position);
            boolean out = messageObject.messageOwner.from_id == UserConfig.getClientUserId();
            TextView bubble = (TextView) row.getChildAt(0);
            CharSequence text = messageObject.isSticker() ? "[Sticker]" : messageObject.messageText;
            if (currentChat != null && !out) {
                TLRPC.User from = MessagesController.getInstance().getUser(messageObject.messageOwner.from_id);
                text = (from != null ? ContactsController.formatName(from.first_name, from.last_name) + "\n" : "") + text;
            }
            bubble.setText(text);
            bubble.setBackgroundColor(selectedMessagesIds[0].containsKey(messageObject.getId()) ? 0xffb5d4f0 : out ? 0xffefffde : 0xffffffff);
            row.setGravity(out ? Gravity.RIGHT : Gravity.LEFT);
            return row;
        }
    }
}
