package org.galrotor.keyboard.library.latin.inputlogic;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import org.galrotor.keyboard.library.keyboard.KeyboardSwitcher;
import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.keyboard.library.latin.settings.Settings;

/**
 * Writes into the field being edited, through the service's current input connection.
 */
public class InputLogic {

    /**
     * This keyboard has no shift cycling over selected text, so recapitalizing never starts.
     */
    public static final int RECAPITALIZE_NOT_STARTED = -1;

    private final LatinIME mLatinIME;

    public InputLogic(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    /**
     * Commits text at the cursor; cursor is where the caret ends, counted from the start of text.
     */
    public void setText(String text, int cursor) {
        InputConnection ic = mLatinIME.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.commitText(text, 1);
        if (cursor != text.length()) {
            ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extracted != null) {
                int position = extracted.startOffset + extracted.selectionEnd - text.length() + cursor;
                ic.setSelection(position, position);
            }
        }
    }

    /**
     * Deletes the selection or the character before the cursor, or types the character of a key.
     */
    public void onCodeInput(int code) {
        InputConnection ic = mLatinIME.getCurrentInputConnection();
        if (code != KeyboardSwitcher.CODE_DELETE) {
            setText(Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : String.valueOf((char) code), 1);
        } else if (ic != null && TextUtils.isEmpty(ic.getSelectedText(0))) {
            ic.deleteSurroundingText(1, 0);
        } else if (ic != null) {
            ic.commitText("", 1);
        }
    }

    /**
     * The capitalization the field asks for at the cursor (TextUtils.CAP_MODE_* flags), 0 when
     * auto-capitalization is off.
     */
    public int getCurrentAutoCapsState(Settings.Values settingsValues) {
        EditorInfo editorInfo = mLatinIME.getCurrentInputEditorInfo();
        InputConnection ic = mLatinIME.getCurrentInputConnection();
        if (settingsValues == null || !settingsValues.mAutoCap || editorInfo == null || ic == null
                || editorInfo.inputType == InputType.TYPE_NULL) {
            return 0;
        }
        return ic.getCursorCapsMode(editorInfo.inputType);
    }

    public int getCurrentRecapitalizeState() {
        return RECAPITALIZE_NOT_STARTED;
    }
}
