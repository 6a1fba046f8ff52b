/*
 * Shows the first-entry passphrase dialog once, gated on both the parent's one-time key and a
 * shared launch counter. The dialog is marked shown only when its positive button is pressed, so
 * leaving it another way lets it appear again.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.util.SharedPrefUtil;

public class FirstLaunchTutorialOneTimeDialog extends RuleOneTimeDialog {

    public FirstLaunchTutorialOneTimeDialog() {
        super(FirstLaunchTutorialOneTimeDialog.class);
    }

    @Override
    protected boolean needToShow(final Context context) {
        boolean result = super.needToShow(context);
        if (result) {
            int counter = SharedPrefUtil.readInt(context, "gem-shared", "launch_counter", 0);
            // The counter starts at 0, so the first two checks return false and save 1, then 2.
            // The third returns true. The counter is only bumped while the one-time key is absent.
            result = counter > 1;
            SharedPrefUtil.saveInt(context, "gem-shared", "launch_counter", counter + 1);
        }
        return result;
    }

    @Override
    public MaterialDialog innerShow(final Context context) {
        return RecoverPassphraseDialog.newFirstEntryInstance(context)
                .setListener(new BaseGemsDialog.PositiveClickListener() {
                    @Override
                    public void onPositive() {
                        shown(context);
                        notifyPositiveClick();
                    }
                }).show();
    }
}
