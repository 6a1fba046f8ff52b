package org.galrotor.views;

import android.content.Context;
import android.os.Build;
import android.widget.EditText;

/**
 * A text field inside the keyboard. It never asks for a soft keyboard; its text changes through
 * append, backspace and clear, at the cursor.
 */
public class InputEditText extends EditText {

    public InputEditText(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(false);
        }
    }

    /**
     * Replaces the selection, or inserts at the cursor.
     */
    public void append(String text) {
        getText().replace(selectionStart(), selectionEnd(), text);
    }

    /**
     * Deletes the selection, or the character before the cursor.
     */
    public void backspace() {
        int start = selectionStart();
        int end = selectionEnd();
        if (start == end && start > 0) {
            start--;
        }
        getText().delete(start, end);
    }

    public void clear() {
        setText("");
    }

    private int selectionStart() {
        return Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
    }

    private int selectionEnd() {
        return Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
    }
}
