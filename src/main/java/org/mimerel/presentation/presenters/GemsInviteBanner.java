/*
 * A banner view that inflates its layout into itself and reports clicks to a Delegate. A click on
 * the banner calls onAction and the cancel button calls onDismiss, both with the Telegram id from
 * setTelegramUser. setTelegramUser must be called before any click, since a zero id throws.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.getgems.R;
import org.mimerel.util.Logger;
import org.mimerel.util.adapters.UserObject;

public class GemsInviteBanner extends LinearLayout {
    private static final String TAG = GemsInviteBanner.class.getSimpleName();
    private TextView titleTextView;
    /**
     * Zero means no user has been set yet.
     */
    private int telegramUserId;
    private Delegate mDelegate;

    public GemsInviteBanner(Context context) {
        super(context);
        init();
    }

    public GemsInviteBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both constructors call init, so the layout is inflated once per instance.
        View.inflate(getContext(), R.layout.gems_invite_banner, this);
        titleTextView = (TextView) findViewById(R.id.textViewTitle);
        final View cancelButton = findViewById(R.id.buttonCancel);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setTelegramUser throws instead of reporting id 0.
                if (telegramUserId == 0) {
                    throw new RuntimeException("telegramUserId wasn't set");
                }

                // Without a delegate a click does nothing.
                if (mDelegate != null) {
                    mDelegate.onAction(telegramUserId);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (telegramUserId == 0) {
                    throw new RuntimeException("telegramUserId wasn't set");
                }

                if (mDelegate != null) {
                    mDelegate.onDismiss(telegramUserId);
                }
            }
        });
    }

    public void setTelegramUser(UserObject user) {
        telegramUserId = user.getTelegramId();
        Logger.info(TAG, "Setting Telegram User Id %s", telegramUserId);
        String name = user.getFirstName();
        // The user's first name is formatted into the title string resource.
        titleTextView.setText(getResources().getString(R.string.GemsInviteBannerTitle, name));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public interface Delegate {
        void onAction(int telegramId);

        void onDismiss(int telegramId);
    }
}
