/*
 * Warning dialog with a single OK button telling the user not to let anyone see the passphrase,
 * set up entirely through the base constructor's string and drawable arguments.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import org.mimerel.getgems.R;

public class DoNotShowPassphraseDialog extends BaseGemsTextDialog {

    public DoNotShowPassphraseDialog(Context context) {
        super(context, R.string.GemsDoNotLetAnyoneSeeYourPassphrase, R.string.Warning, org.telegram.messenger.R.drawable.character_pirate, org.telegram.messenger.R.string.OK, 0);
    }
}
