/*
 * Text dialog for errors that shows the given title and content with a fixed character image and a
 * single OK button; the negative id of 0 adds no second button.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import org.mimerel.getgems.R;

public class ErrorDialog extends BaseGemsTextDialog {

    public ErrorDialog(Context context, String content, String title) {
        super(context, content, title, R.drawable.character_woman, org.telegram.messenger.R.string.OK, 0);
    }
}
