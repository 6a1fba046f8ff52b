/*
 * Text dialog for success messages with a caller-given title and content, a gorilla image and an
 * OK button, passing 0 as the second button resource.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import org.mimerel.getgems.R;

public class SuccessDialog extends BaseGemsTextDialog {

    public SuccessDialog(Context context, String content, String title) {
        super(context, content, title, R.drawable.character_gorilla, org.telegram.messenger.R.string.OK, 0);
    }
}
