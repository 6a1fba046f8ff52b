/*
 * Text view edited by an on-screen keypad instead of a keyboard: append, space and backspace
 * change its editable text directly, and clear resets it to an empty editable buffer, which every
 * constructor does first.
 */
package org.galrotor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.TextView;

public class InputTextView extends TextView {

    public InputTextView(Context context) {
        super(context);

        // Because clear is overridable, a subclass override runs here before the subclass's own
        // field initialisers.
        clear();
    }

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        clear();
    }

    public InputTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clear();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        clear();
    }

    public void append(String s) {
        // only the first character keeps its case
        String toAppend;
        // Relies on clear having installed an editable buffer; otherwise getEditableText returns
        // null.
        if (this.getText().length() > 0)
            toAppend = s.toLowerCase();
        else
            toAppend = s;

        this.getEditableText().append(toAppend);
    }

    public void backspace() {
        int n = this.getEditableText().length();
        // Empty text is left as is; otherwise exactly the last character is removed.
        if (n == 0) {
            return;
        }

        this.getEditableText().delete(n - 1, n);
    }

    public void space() {
        append(" ");
    }

    public void clear() {
        super.setText(Editable.Factory.getInstance().newEditable(""), BufferType.EDITABLE);
    }

}
