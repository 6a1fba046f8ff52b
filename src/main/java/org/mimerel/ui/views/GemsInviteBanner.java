/*
 * Banner that invites one Telegram user and shows that user's name in its title. Tapping the
 * banner sends a referral message and applies the chat invite. Tapping its cancel button only
 * delays the invite. Both paths then notify the optional tap listener. setTelegramUser must be
 * called before any tap, because both handlers throw while the user id is still 0.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.TLRPC;

public class GemsInviteBanner extends LinearLayout {
    private static final String TAG = GemsInviteBanner.class.getSimpleName();

    public interface OnTapListener {
        void onTap();
    }

    private OnTapListener onTapListener;
    /**
     * Zero means no user has been set; setTelegramUser replaces it with the user's id.
     */
    private int telegramUserId;

    private TextView titleTextView;

    public GemsInviteBanner(Context context) {
        super(context);
        init();
    }

    public GemsInviteBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.gems_invite_banner, this);
        titleTextView = (TextView) findViewById(R.id.textViewTitle);
        View cancelButton = findViewById(R.id.buttonCancel);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 is treated as unset, so a tap before setTelegramUser fails here
                // instead of sending anything.
                if (telegramUserId == 0) {
                    throw new RuntimeException("telegramUserId wasn't set");
                }

                // The referral message is sent before the invite is applied, and the listener is
                // notified only after both calls return.
                GetGems.referralCenter().sendReferralTelegramMessage(telegramUserId, null);
                GetGems.inviteCenter().applyChatInvite(telegramUserId);

                if (onTapListener != null) {
                    onTapListener.onTap();
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (telegramUserId == 0) {
                    throw new RuntimeException("telegramUserId wasn't set");
                }

                // The cancel path sends no message and only postpones the invite for this user.
                GetGems.inviteCenter().delayChatInvite(telegramUserId);

                if (onTapListener != null) {
                    onTapListener.onTap();
                }
            }
        });
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setTelegramUser(TLRPC.User user) {
        this.telegramUserId = user.id;
        LoggerImpl.info(TAG, "Setting Telegram User Id %s", this.telegramUserId);

        // Falls back to the last name when no first name is set, and the chosen name is formatted
        // into the localized title string.
        String name = user.first_name != null ? user.first_name : user.last_name;

        titleTextView.setText(LocaleController.formatString("GemsInviteBannerTitle", org.mimerel.getgems.R.string.GemsInviteBannerTitle, name));
    }
}
