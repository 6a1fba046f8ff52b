/*
 * Drawer header that shows a user's avatar, formatted name and phone number over the theme header
 * colour. The constructor stacks three bottom-anchored children whose bottom margins place the
 * avatar above the name and the name above the phone line, plus a faint image pinned right-centre.
 * onMeasure fixes the height, adding the status bar height on Lollipop and newer. setUser fills
 * the views; until it runs with a non-null user, they stay empty.
 */
package org.mimerel.ui.cells;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class GemsDrawerProfileCell extends FrameLayout {

    private BackupImageView avatarImageView;
    private TextView nameTextView;
    private TextView phoneTextView;

    public GemsDrawerProfileCell(Context context) {
        super(context);

        setBackgroundColor(Theme.HEADER_COLOR);

        ImageView sideMenuImg = new ImageView(context);
        // At 20% opacity, whatever this image holds stays faint behind the text.
        sideMenuImg.setAlpha(0.2f);
        addView(sideMenuImg);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sideMenuImg.getLayoutParams();
        layoutParams.width = LayoutHelper.WRAP_CONTENT;
        layoutParams.height = LayoutHelper.WRAP_CONTENT;
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        sideMenuImg.setLayoutParams(layoutParams);

        avatarImageView = new BackupImageView(context);
        // A 32dp round radius on the 64dp square set below makes the avatar a full circle.
        avatarImageView.imageReceiver.setRoundRadius(AndroidUtilities.dp(32));
        addView(avatarImageView);
        layoutParams = (FrameLayout.LayoutParams) avatarImageView.getLayoutParams();
        layoutParams.width = AndroidUtilities.dp(64);
        layoutParams.height = AndroidUtilities.dp(64);
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.leftMargin = AndroidUtilities.dp(16);
        // Bottom margins order the stack: the avatar at 67dp sits above the name at 28dp, which
        // sits above the phone line at 9dp, all 16dp from the left.
        layoutParams.bottomMargin = AndroidUtilities.dp(67);
        avatarImageView.setLayoutParams(layoutParams);

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xffffffff);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(true);
        nameTextView.setGravity(Gravity.LEFT);
        addView(nameTextView);
        layoutParams = (FrameLayout.LayoutParams) nameTextView.getLayoutParams();
        layoutParams.width = LayoutHelper.MATCH_PARENT;
        layoutParams.height = LayoutHelper.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.leftMargin = AndroidUtilities.dp(16);
        layoutParams.bottomMargin = AndroidUtilities.dp(28);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        nameTextView.setLayoutParams(layoutParams);

        phoneTextView = new TextView(context);
        phoneTextView.setTextColor(0xfffae3e4);
        phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        phoneTextView.setLines(1);
        phoneTextView.setMaxLines(1);
        phoneTextView.setSingleLine(true);
        phoneTextView.setGravity(Gravity.LEFT);
        addView(phoneTextView);
        layoutParams = (FrameLayout.LayoutParams) phoneTextView.getLayoutParams();
        layoutParams.width = LayoutHelper.MATCH_PARENT;
        layoutParams.height = LayoutHelper.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.leftMargin = AndroidUtilities.dp(16);
        layoutParams.bottomMargin = AndroidUtilities.dp(9);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        phoneTextView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and newer the height is 148dp plus statusBarHeight; below that it is
            // 148dp alone. Both use EXACTLY, so the parent's height spec is ignored.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(148) + AndroidUtilities.statusBarHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(148), MeasureSpec.EXACTLY));
        }
    }

    public void setUser(TLRPC.User user) {
        // A null user leaves the views holding whatever they showed before.
        if (user != null) {
            TLRPC.FileLocation photo = null;
            if (user.photo != null) {
                // photo stays null when the user has no photo; the avatar drawable built below is
                // passed to setImage alongside it.
                photo = user.photo.photo_small;
            }
            nameTextView.setText(ContactsController.formatName(user.first_name, user.last_name));
            // The stored phone is prefixed with "+" before formatting, so PhoneFormat receives the
            // number in international form.
            phoneTextView.setText(PhoneFormat.getInstance().format("+" + user.phone));

            GemsAvatarDrawable avatarDrawable = new GemsAvatarDrawable(user);
            avatarDrawable.setColor(0xffe79697);
            // "50_50" is the filter string passed to setImage with the small photo location.
            avatarImageView.setImage(photo, "50_50", avatarDrawable);
        }
    }
}
