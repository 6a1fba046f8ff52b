/*
 * One-time promotion dialog. canShow reads a preference flag that defaults to true, and show
 * clears that flag before displaying, so after the first show canShow returns false. The dialog
 * inflates a fixed layout, reuses the keyboard promotion button strings, and cannot be cancelled
 * by back presses or outside touches.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.getgems.R;
import org.mimerel.util.SharedPrefUtil;

public class AdChannelsPromotionDialog extends BaseGemsDialog {

    public AdChannelsPromotionDialog(Context context) {
        super(context, R.string.KeyboardPromotionDialogPositiveTitle, R.string.KeyboardPromotionDialogNegativeTitle);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(org.telegram.messenger.R.layout.dialog_ad_channel_promotion, null);
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        // With cancelable(false), the user must press a button to close the dialog.
        builder.negativeColor(ContextCompat.getColor(mContext, org.galrotor.R.color.md_grey_400))
                .cancelable(false);
    }

    @Override
    protected void onDialogDismiss() {
        // do nothing
    }

    @Override
    public MaterialDialog show() {
        // The flag is cleared before super.show builds the dialog, so it is already false by the
        // time anything is displayed.
        SharedPrefUtil.saveBoolean(mContext, "gem-shared", "should-show-channels-promotion", false);
        return super.show();
    }

    public boolean canShow() {
        return SharedPrefUtil.readBoolean(mContext, "gem-shared", "should-show-channels-promotion", true);
    }
}
