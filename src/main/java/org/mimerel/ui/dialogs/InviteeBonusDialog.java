/*
 * Builds a dialog announcing the bonus earned when an invited person signs up. The constructor
 * takes that person's Telegram id and the bonus amount from a Bundle. createView inflates the
 * layout and returns it at once, and the name, bonus text and avatar are filled in whenever the
 * user observable delivers a non-null user. initBuilder wires the positive and negative buttons to
 * an optional Delegate, which the caller supplies through setDelegate.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.getgems.R;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.Components.GemsBackupImageView;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.adapters.UserObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.TypefaceSpan;

import rx.functions.Action1;
import rx.functions.Func1;

public class InviteeBonusDialog extends BaseGemsDialog {

    /**
     * Optional listener for the two buttons; stays null unless setDelegate is called.
     */
    private Delegate mDelegate;

    private final long mBonusValue;
    private final int mTelegramId;

    public InviteeBonusDialog(Context context, Bundle bundle) {
        super(context, 0, 0);

        // Bundle getters return 0 for a missing key, so an absent id or bonus reads as 0 rather
        // than failing.
        mTelegramId = bundle.getInt("telegram_id");
        mBonusValue = bundle.getLong("bonus_value");
    }

    @Override
    protected View createView(final Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_inivite_bonus, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.textView);
        final TextView topTextView = (TextView) view.findViewById(R.id.topTextView);
        final TextView bottomTextView = (TextView) view.findViewById(R.id.bottomTextView);
        final GemsBackupImageView imageView = (GemsBackupImageView) view.findViewById(R.id.imageView);

        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-BlackItalic.ttf"));

        // The view is returned without waiting for this subscription, so the texts and avatar stay
        // as inflated until a user arrives. The filter drops a null user, and in that case nothing
        // is updated.
        TelegramUserUtil.getUserObservable(mTelegramId)
                .filter(new Func1<UserObject, Boolean>() {
                    @Override
                    public Boolean call(UserObject userObject) {
                        return userObject != null;
                    }
                })
                .subscribe(new Action1<UserObject>() {
            @Override
            public void call(UserObject user) {
                String to = user.getFullname();
                // The medium-font span covers characters 0 to to.length(), so it marks the name
                // only when the string resource begins with the name.
                SpannableStringBuilder bottomText = new SpannableStringBuilder(context.getString(R.string.GemsInviteeSignUpSummaryText, to));
                bottomText.setSpan(new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf")),
                        0, to.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                bottomTextView.setText(bottomText);

                // The stored long amount goes through CoinWrapper to a double before being
                // formatted as a GEM value.
                String bonus = Currency.GEM.format(CoinWrapper.valueOf(mBonusValue).getDouble());
                String topTextString = context.getString(R.string.GemsInviteeSignUpBonusText, bonus);
                SpannableStringBuilder topText = new SpannableStringBuilder(topTextString);
                // StyleSpan(1) is Typeface.BOLD; it runs from the first occurrence of the
                // formatted bonus to the end of the text. setSpan rejects a negative start, so the
                // resource must contain the bonus text.
                topText.setSpan(new StyleSpan(1), topTextString.indexOf(bonus), topTextString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                topTextView.setText(topText);

                // The avatar comes from the Telegram user cache rather than from the emitted
                // UserObject. The field access below assumes the cache holds this id.
                TLRPC.User tuser = MessagesController.getInstance().getUser(mTelegramId);
                GemsAvatarDrawable avatarDrawable = new GemsAvatarDrawable(tuser, true);

                imageView.setRoundRadius(AndroidUtilities.dp(55));

                // With no photo, avatar stays null and the image view gets only avatarDrawable as
                // its fallback.
                TLRPC.FileLocation avatar = null;
                if (tuser.photo != null) {
                    avatar = tuser.photo.photo_small;
                }
                imageView.setIsDrawPhotoBezel(true);
                imageView.setImage(avatar, "50_50", avatarDrawable);
            }
        });

        return view;
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        super.initBuilder(builder);

        builder.positiveText(R.string.InviteDialogPositiveText);
        builder.negativeText(org.telegram.messenger.R.string.InviteDialogNegativeText);

        builder.positiveColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_400));
        builder.negativeColor(ContextCompat.getColor(mContext, org.galrotor.R.color.md_grey_400));

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Both button callbacks do nothing beyond the dialog's own handling when no
                // delegate has been set.
                if (mDelegate != null) {
                    mDelegate.onPositiveClick();
                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mDelegate != null) {
                    // The negative action passes the invitee's id, so the delegate knows which
                    // user was declined.
                    mDelegate.onNegativeClick(mTelegramId);
                }
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Receives the dialog's button choices; only the negative choice carries the Telegram id.
     */
    public interface Delegate {
        void onPositiveClick();
        void onNegativeClick(int telegramId);
    }
}
