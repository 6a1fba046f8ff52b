/*
 * Keeps two flags, alphabet or numeric and shifted, and rebuilds the whole key grid from the row
 * strings whenever either changes. LatinIME calls createKeyboardView once, loadKeyboard at each
 * field start, onPressKey for negative codes other than CODE_DELETE, and updateShiftState after
 * each typed key. Each key's click goes back to LatinIME.onCodeInput with that key's code and
 * name. buildKeys does nothing until createKeyboardView has set the view, so flag changes made
 * earlier show up only at the first build.
 */
package org.galrotor.keyboard.library.keyboard;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.util.ViewUtil;

/**
 * Builds the key grid and switches it between the alphabet and the numeric keys, shifts it, and
 * switches back to the previous input method. Each key reports its code and name to LatinIME.
 */
public class KeyboardSwitcher {

    /**
     * Negative codes cannot clash with a character key, whose code is its char value. LatinIME
     * sends every negative code except CODE_DELETE to onPressKey.
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_DELETE = -5;
    public static final int CODE_LANGUAGE_SWITCH = -10;
    public static final int CODE_PAYKEY = -16;
    public static final int CODE_NUMERIC = -17;

    /**
     * One row per string; a one-character token is a character key, a longer one a named key.
     */
    private static final String[] ALPHABET_ROWS = {"q w e r t y u i o p", "a s d f g h j k l",
            "shift z x c v b n m delete", "symbol languageSwitch space ."};
    /**
     * Here the digits and "." are character keys that shift never changes, because addKey
     * upper-cases only in alphabet mode.
     */
    private static final String[] NUMERIC_ROWS = {"1 2 3", "4 5 6", "7 8 9", "symbol . 0 delete"};

    /**
     * NAMES, CODES and LABELS are parallel arrays read at the same index by addKey. A
     * multi-character row token must appear in NAMES, or indexOf gives -1 and the CODES lookup
     * fails.
     */
    private static final String[] NAMES = {"shift", "delete", "symbol", "languageSwitch", "space"};
    private static final int[] CODES = {CODE_SHIFT, CODE_DELETE, CODE_SWITCH_ALPHA_SYMBOL, CODE_LANGUAGE_SWITCH, ' '};
    /**
     * The entry for "symbol" is null because addKey labels that key "123" or "ABC" by mode. Space
     * uses code 32, which is positive, so it is typed like a character.
     */
    private static final String[] LABELS = {"\u21e7", "\u232b", null, "\ud83c\udf10", " "};

    private final LatinIME mLatinIME;
    private LinearLayout mKeyboardView;
    /**
     * Starts in alphabet mode and unshifted.
     */
    private boolean mAlphabetMode = true;
    private boolean mShifted;

    public KeyboardSwitcher(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    public LinearLayout createKeyboardView(Context context) {
        mKeyboardView = new LinearLayout(context);
        mKeyboardView.setOrientation(LinearLayout.VERTICAL);
        mKeyboardView.setBackgroundColor(0xffd5d8dc);
        buildKeys();
        return mKeyboardView;
    }

    public boolean isAlphabetMode() {
        return mAlphabetMode;
    }

    /**
     * Shows the alphabet keys, shifted when the field asks for a capital at the cursor.
     */
    public void loadKeyboard(int autoCapsFlags) {
        mAlphabetMode = true;
        // Any nonzero caps flag shifts the keyboard. At the start of a sentence, getCursorCapsMode
        // returns a CAP_MODE flag, so the first letter comes out upper-case.
        mShifted = autoCapsFlags != 0;
        buildKeys();
    }

    /**
     * After a character is typed the shift follows the field's capitalization again.
     */
    public void updateShiftState(int autoCapsFlags) {
        // The grid is rebuilt only when the shift state differs from what the field asks for, so
        // most keystrokes cost no rebuild. Numeric mode leaves the shift flag untouched.
        if (mAlphabetMode && mShifted != (autoCapsFlags != 0)) {
            mShifted = !mShifted;
            buildKeys();
        }
    }

    /**
     * Handles the keys that change the keyboard itself; other codes are ignored. The pointer and
     * recapitalize arguments do not matter to this keyboard, which takes one tap at a time.
     */
    public void onPressKey(int code, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode) {
        // Each case that changes a flag falls through to buildKeys. The language switch leaves the
        // grid as it is, and unknown codes such as CODE_PAYKEY return with no rebuild.
        switch (code) {
            case CODE_SHIFT:
                mShifted = !mShifted;
                break;
            case CODE_SWITCH_ALPHA_SYMBOL:
                mAlphabetMode = !mAlphabetMode;
                mShifted = autoCapsFlags != 0;
                break;
            case CODE_NUMERIC:
                mAlphabetMode = false;
                break;
            case CODE_LANGUAGE_SWITCH:
                switchToPreviousInputMethod();
                return;
            default:
                return;
        }
        buildKeys();
    }

    private void switchToPreviousInputMethod() {
        // API 28 added switchToPreviousInputMethod on the service. Older versions go through
        // InputMethodManager, which needs the input window's token.
        if (Build.VERSION.SDK_INT >= 28) {
            mLatinIME.switchToPreviousInputMethod();
        } else {
            InputMethodManager imm = (InputMethodManager) mLatinIME.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.switchToLastInputMethod(mLatinIME.getWindow().getWindow().getAttributes().token);
        }
    }

    private void buildKeys() {
        if (mKeyboardView == null) {
            return;
        }
        // Every key captures its code when it is built. The grid must therefore be rebuilt after
        // any shift or mode change, or the old letters' case would still be typed.
        mKeyboardView.removeAllViews();
        // Each row is 48dp tall and as wide as the parent; its keys split that width by weight.
        int rowHeight = ViewUtil.dp(48);
        for (String tokens : mAlphabetMode ? ALPHABET_ROWS : NUMERIC_ROWS) {
            LinearLayout row = new LinearLayout(mKeyboardView.getContext());
            for (String token : tokens.split(" ")) {
                addKey(row, token);
            }
            mKeyboardView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    private void addKey(LinearLayout row, String token) {
        final int code;
        final String name;
        String label;
        float weight = 1;
        // A token of one character becomes a character key. Shifted in alphabet mode, "q" gives
        // code 81 ('Q'), and its name and label are "Q".
        if (token.length() == 1) {
            char c = mShifted && mAlphabetMode ? Character.toUpperCase(token.charAt(0)) : token.charAt(0);
            code = c;
            name = label = String.valueOf(c);
        } else {
            int i = Arrays.asList(NAMES).indexOf(token);
            code = CODES[i];
            name = token;
            label = code == CODE_SWITCH_ALPHA_SYMBOL ? (mAlphabetMode ? "123" : "ABC") : LABELS[i];
            // Character keys weigh 1, named keys 1.5 and space 4. In the alphabet bottom row, 1.5
            // + 1.5 + 4 + 1 makes 8 units, so space takes half the width.
            weight = code == ' ' ? 4 : 1.5f;
        }
        TextView key = new TextView(row.getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        // The shift key's text color marks the shifted state.
        key.setTextColor(code == CODE_SHIFT && mShifted ? 0xff3396cc : 0xff212121);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        key.setBackgroundColor(0xffffffff);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLatinIME.onCodeInput(code, name);
            }
        });
        // A width of 0 with a weight lets LinearLayout share the row's width by weight alone. The
        // margins leave 2dp gaps at the sides and 3dp above and below each key.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        params.setMargins(ViewUtil.dp(2), ViewUtil.dp(3), ViewUtil.dp(2), ViewUtil.dp(3));
        row.addView(key, params);
    }
}
