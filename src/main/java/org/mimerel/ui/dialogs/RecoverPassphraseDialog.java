/*
 * Offers passphrase recovery in a text dialog with a shared title, character image, action button
 * and "Later" button. Its two factories differ only in the message resource.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import org.mimerel.getgems.R;

public class RecoverPassphraseDialog extends BaseGemsTextDialog {
    public static RecoverPassphraseDialog newFirstEntryInstance(Context context) {
        return new RecoverPassphraseDialog(context, R.string.GemsFirstLaunchPassphraseDialogMessage);
    }

    public static RecoverPassphraseDialog newFirstRecieveInstance(Context context) {
        return new RecoverPassphraseDialog(context, R.string.GemsFirstBtcPassphraseDialogMessage);
    }

    /**
     * Private, so the two factories are the only way to build this dialog.
     */
    private RecoverPassphraseDialog(Context context, int content) {
        super(context, content, R.string.GemsRecoverPassphraseDialogTitle,
                R.drawable.character_general, R.string.GemsRecoverPassphraseDialogAction, R.string.Later);
    }
}
