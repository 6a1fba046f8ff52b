/*
 * Invite dialog inflated from a layout with buttons for Facebook, Twitter, contacts and Gems, plus
 * a cancel button. Each invite button notifies the optional delegate and then dismisses the
 * dialog, while cancel only dismisses it. The listeners read mDelegate at click time, so
 * setDelegate can be called any time before a click; with no delegate the buttons just close the
 * dialog.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.telegram.messenger.R;

public class InviteDialog extends BaseGemsDialog {

    private Delegate mDelegate;

    public InviteDialog(Context context) {
        super(context, 0, 0);
    }

    @Override
    protected View createView(Context context) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gems_invite, null);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.invite2);
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View facebookInviteButton = view.findViewById(R.id.facebookInviteButton);
        facebookInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is told before the dialog is dismissed, and a missing delegate is
                // skipped.
                if (mDelegate != null) mDelegate.onFacebookButtonClick();
                dismiss();
            }
        });

        View twitterInviteButton = view.findViewById(R.id.twitterInviteButton);
        twitterInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) mDelegate.onTwitterClick();
                dismiss();
            }
        });

        View contactsInviteButton = view.findViewById(R.id.contactsInviteButton);
        contactsInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onContactButtonClick();
                }
                dismiss();
            }
        });

        View gemsInviteButton = view.findViewById(R.id.gemsInviteButton);
        gemsInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDelegate != null) {
                    mDelegate.onGemsClick();
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * Passing null removes the delegate, after which the invite buttons only close the dialog.
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * One callback per invite channel, each called once per click just before the dialog closes.
     */
    public interface Delegate {
        public void onFacebookButtonClick();

        public void onTwitterClick();

        public void onContactButtonClick();

        public void onGemsClick();
    }
}
