/*
 * Promotes the keyboard in a dialog that cannot be cancelled. The positive button opens the
 * introduction screen, and the negative button shows a reminder dialog. canShow decides whether
 * the promotion should appear, using remote config, a persisted opt-out flag, whether the input
 * method is already enabled, and how long ago the dialog was last dismissed. That dismissal time
 * is saved in onDialogDismiss.
 */
package org.mimerel.keyboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.TimeUnit;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.getgems.R;
import org.mimerel.ui.dialogs.BaseGemsDialog;
import org.mimerel.ui.dialogs.DialogHelper;
import org.mimerel.util.Analytics;
import org.mimerel.util.AppConfig;
import org.mimerel.util.SharedPrefUtil;
import org.galrotor.PayKey;

public class KeyboardPromotionDialog extends BaseGemsDialog {

    public KeyboardPromotionDialog(Context context) {
        super(context, R.string.KeyboardPromotionDialogPositiveTitle, R.string.KeyboardPromotionDialogNegativeTitle);
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {

        final Context context = builder.getContext();
        // The negative button is drawn in grey so the positive choice stands out.
        builder.negativeColor(ContextCompat.getColor(mContext, org.galrotor.R.color.md_grey_400));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                context.startActivity(KeyboardIntroductionActivity.newIntent(context));
                Analytics.track(new BaseEvent("promotion_action").put("type", "continue"));
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Analytics.track(new BaseEvent("promotion_action").put("type", "dismiss"));
                DialogHelper.getInstance().createGeneralBuilder(context)
                        .title(R.string.KeyboardPromotionReminderDialogTitle)
                        .content(R.string.KeyboardPromotionReminderDialogContent)
                        .positiveText(org.telegram.messenger.R.string.OK)
                        .autoDismiss(true)
                        .show();
            }
        });
        // The dialog cannot be cancelled, so the user has to choose one of the two buttons.
        builder.cancelable(false);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(org.telegram.messenger.R.layout.dialog_keyboard_promotion, null);
    }

    @Override
    protected void onDialogDismiss() {
        // canShow later reads this as the dismissal time that starts the waiting interval.
        SharedPrefUtil.saveLong(mContext, "gem-shared", "keyboard-promotion-dialog-last-dismiss",
                System.currentTimeMillis());
    }

    @Override
    public MaterialDialog show() {
        Analytics.track(new BaseEvent("promotion_viewed").put("type", "dialog"));
        return super.show();
    }

    public boolean canShow() {
        // Disabled by app config
        if (AppConfig.getBoolean("keyboard_promotion_disabled")) {
            return false;
        }

        // Check if the dialog were disabled
        boolean shouldShowKeyboardPromotion = SharedPrefUtil.readBoolean(mContext, "gem-shared",
                "should-show-keyboard-promotion", true);
        if (!shouldShowKeyboardPromotion) {
            return false;
        }

        // 0 means no dismissal has been recorded yet.
        long lastShownTime = SharedPrefUtil.readLong(mContext, "gem-shared", "keyboard-promotion-dialog-last-dismiss", 0L);

        if (PayKey.getInstance().isInputMethodEnabled()) {
            // Once the keyboard is enabled the flag is saved as false, so later calls stop at the
            // flag check above without querying the input method again.
            SharedPrefUtil.saveBoolean(mContext, "gem-shared", "should-show-keyboard-promotion", false);
            return false;
        }

        int promotionIntervalDays = AppConfig.getInt("keyboard_promotion_interval");

        boolean firstTimeDialogShow = (lastShownTime == 0);
        // True while the elapsed time since the last dismissal is below the configured number of
        // days. With an interval of 7 days, a dismissal 3 days ago gives true and the method
        // returns false; after 8 days it gives false and the method returns true.
        boolean promotionIntervalHasLeft = ((System.currentTimeMillis() - lastShownTime) < TimeUnit.DAYS.toMillis(promotionIntervalDays));

        if (firstTimeDialogShow || !promotionIntervalHasLeft) {
            return true;
        }

        return false;
    }
}
