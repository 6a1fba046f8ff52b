// Stand-in for the host messenger app: a chat list row with the avatar, the chat's name, its last
// message and the number of unread messages.
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class DialogCell extends LinearLayout {

    private final BackupImageView avatarImageView;
    private final TextView nameTextView;
    private final TextView messageTextView;
    private final TextView countTextView;

    public DialogCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(72));
        setPadding(AndroidUtilities.dp(9), 0, AndroidUtilities.dp(16), 0);
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(26));
        addView(avatarImageView, new LayoutParams(AndroidUtilities.dp(52), AndroidUtilities.dp(52)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(8), 0);
        nameTextView = CellText.create(context, 17, 0xff212121);
        texts.addView(nameTextView);
        messageTextView = CellText.create(context, 16, 0xff8f8f8f);
        texts.addView(messageTextView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        countTextView = CellText.create(context, 13, Color.WHITE);
        countTextView.setBackgroundColor(0xff4ecc5e);
        countTextView.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        addView(countTextView);
    }

    /**
     * The user of a positive dialog id, the chat of a negative one.
     */
    static TLObject getPeer(long dialogId) {
        if ((int) dialogId > 0) {
            return MessagesController.getInstance().getUser((int) dialogId);
        }
        return MessagesController.getInstance().getChat(-(int) dialogId);
    }

    public static String getTitle(long dialogId) {
        TLObject peer = getPeer(dialogId);
        if (peer instanceof TLRPC.User) {
            return ContactsController.formatName(((TLRPC.User) peer).first_name, ((TLRPC.User) peer).last_name);
        }
        return peer instanceof TLRPC.Chat ? ((TLRPC.Chat) peer).title : "";
    }

    public void setDialog(TLRPC.Dialog dialog) {
        nameTextView.setText(getTitle(dialog.id));
        ArrayList<MessageObject> messages = MessagesController.getInstance().getMessages(dialog.id);
        messageTextView.setText(messages.isEmpty() ? "" : messages.get(messages.size() - 1).messageText);
        countTextView.setText(String.valueOf(dialog.unread_count));
        countTextView.setVisibility(dialog.unread_count > 0 ? VISIBLE : GONE);
        avatarImageView.setImage(null, "50_50", new AvatarDrawable(getPeer(dialog.id)));
    }
}
