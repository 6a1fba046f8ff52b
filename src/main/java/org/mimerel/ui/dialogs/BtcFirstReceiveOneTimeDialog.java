/*
 * One-time rule dialog that shows the first-receive variant of RecoverPassphraseDialog and
 * forwards its button presses to this dialog's own listener.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class BtcFirstReceiveOneTimeDialog extends RuleOneTimeDialog {

    public BtcFirstReceiveOneTimeDialog() {
        super(BtcFirstReceiveOneTimeDialog.class);
    }

    @Override
    public MaterialDialog innerShow(final Context context) {
        return RecoverPassphraseDialog.newFirstRecieveInstance(context)
                .setListener(new BaseGemsDialog.PositiveClickListener() {
                    @Override
                    public void onPositive() {
                        // shown(context) is called only on a positive press, before the listener
                        // is notified; a negative press skips it.
                        shown(context);
                        notifyPositiveClick();
                    }

                    @Override
                    public void onNegative() {
                        notifyNegativeClick();
                    }
                })
                .show();
    }
}
