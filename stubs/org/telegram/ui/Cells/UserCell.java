// Stand-in for the host messenger app: a contact row with an avatar, a name, a status line and,
// when asked for, a check box.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class UserCell extends LinearLayout {

    private final BackupImageView avatarImageView;
    private final TextView nameTextView;
    private final TextView statusTextView;
    private CheckBox checkBox;
    private TLRPC.User currentUser;
    private CharSequence currentName;
    private CharSequence currentStatus;

    /**
     * @param padding extra left padding in dp
     * @param checkbox 0 for no check box
     */
    public UserCell(Context context, int padding, int checkbox, boolean admin) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(64));
        setPadding(AndroidUtilities.dp(8 + padding), 0, AndroidUtilities.dp(16), 0);
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(24));
        addView(avatarImageView, new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        nameTextView = CellText.create(context, 17, 0xff212121);
        texts.addView(nameTextView);
        statusTextView = CellText.create(context, 14, 0xff999999);
        texts.addView(statusTextView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (checkbox != 0) {
            checkBox = new CheckBox(context);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            addView(checkBox);
        }
    }

    /**
     * A null name or status is made from the user (if any): the full name, and the @username or
     * phone.
     */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int resId) {
        currentUser = user;
        currentName = name;
        currentStatus = status;
        update(0);
    }

    /**
     * The mask is ignored in this stub, so each call rebuilds the name, status and avatar, whereas
     * the messenger's cell compares the mask with what changed and can return without redrawing.
     */
    public void update(int mask) {
        TLRPC.User user = currentUser;
        CharSequence name = currentName;
        CharSequence status = currentStatus;
        if (user != null) {
            if (name == null) {
                name = ContactsController.formatName(user.first_name, user.last_name);
            }
            if (status == null) {
                status = user.username != null && user.username.length() > 0 ? "@" + user.username : user.phone;
            }
            avatarImageView.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", new AvatarDrawable(user));
        }
        nameTextView.setText(name);
        statusTextView.setText(status);
    }

    /**
     * The animated flag is ignored here and the plain Android check box switches at once, unlike
     * the messenger's cell, which can animate the change.
     */
    public void setChecked(boolean checked, boolean animated) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }
}
