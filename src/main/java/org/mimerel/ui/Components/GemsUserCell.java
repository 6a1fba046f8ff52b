/*
 * Builds a horizontal row in code: a 48dp round avatar, a weighted text column holding name and
 * amount, and a 22dp check box at the end. setData fills the row from a participant and looks up
 * the Telegram user for the name and avatar. The participant's selection flag decides both whether
 * the amount is shown and the state of the check box.
 */
package org.mimerel.ui.Components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.domain.transactions.TransactionProcessor.GroupParticipant;
import org.mimerel.util.TelegramUserUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.tgnet.TLRPC;

/**
 * A group participant row: avatar, name, the amount they get while selected, and a check box
 * showing the selection.
 */
public class GemsUserCell extends LinearLayout {

    private final GemsBackupImageView mAvatarImageView;
    private final TextView mNameTextView;
    private final TextView mAmountTextView;
    private final GemsCheckBox mCheckBox;

    /**
     * @param padding extra left padding in dp
     */
    public GemsUserCell(Context context, int padding) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(64));
        // The left padding grows with the argument: a padding of 8 gives 16dp. The right side
        // keeps a fixed 16dp.
        setPadding(AndroidUtilities.dp(8 + padding), 0, AndroidUtilities.dp(16), 0);

        mAvatarImageView = new GemsBackupImageView(context);
        mAvatarImageView.setRoundRadius(AndroidUtilities.dp(24));
        addView(mAvatarImageView, new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        mNameTextView = new TextView(context);
        mNameTextView.setTextSize(17);
        mNameTextView.setTextColor(0xff212121);
        mNameTextView.setSingleLine(true);
        texts.addView(mNameTextView);
        mAmountTextView = new TextView(context);
        mAmountTextView.setTextSize(14);
        mAmountTextView.setTextColor(0xff999999);
        texts.addView(mAmountTextView);
        // A width of 0 with weight 1 gives the text column all the space left between the avatar
        // and the check box, so a long name cannot push the check box off the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mCheckBox = new GemsCheckBox(context);
        addView(mCheckBox, new LayoutParams(AndroidUtilities.dp(22), AndroidUtilities.dp(22)));
    }

    public void setData(GroupParticipant participant, String amount) {
        TLRPC.User user = TelegramUserUtil.getTLUser(participant.getUser());
        mNameTextView.setText(ContactsController.formatName(user.first_name, user.last_name));
        // An unselected participant gets an empty amount line.
        mAmountTextView.setText(participant.isSelected() ? amount : "");
        // Without animation, a rebound cell jumps straight to the participant's current state.
        mCheckBox.setChecked(participant.isSelected(), false);
        // A user without a photo passes a null image location. The avatar drawable built from the
        // user is passed in either case.
        mAvatarImageView.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", new GemsAvatarDrawable(user, true));
    }
}
