/*
 * Base for pay-key behaviour bound to one LatinIME instance. The constructor captures the
 * application context, display density, input logic and keyboard switcher once. The helpers write
 * text, switch keyboard layouts and toggle gesture typing. Each layout switch passes the current
 * auto-caps and recapitalize states, so the new layout agrees with the shift state.
 */
package org.galrotor;

import android.content.Context;

import org.galrotor.keyboard.library.keyboard.KeyboardSwitcher;
import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.keyboard.library.latin.inputlogic.InputLogic;
import org.galrotor.keyboard.library.latin.settings.Settings;

public abstract class PayKeyLogic implements IPayKeyLogic {

    protected final Context mContext;

    private final float mDensity;
    private final LatinIME mIme;
    private final InputLogic mInputLogic;
    private final KeyboardSwitcher mKeyboardSwitcher;

    public PayKeyLogic(LatinIME ime) {

        mContext = ime.getApplicationContext();

        mIme = ime;
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mInputLogic = ime.getInputLogic();
        mKeyboardSwitcher = ime.getKeyboardSwitcher();
    }

    protected void enableGestureTyping() {
        mIme.enableGestureTyping();
    }

    protected void disableGestureTyping() {
        mIme.disableGestureTyping();
    }

    public void setOutputText(String text) {
        // A null text throws at length() before the input logic is reached.
        mInputLogic.setText(text, text.length());
    }

    public void returnToNormalKeyboard() {
        // Skipped in alphabet mode, so a call made from the letter layout leaves it unchanged.
        if (!mKeyboardSwitcher.isAlphabetMode()) {
            mKeyboardSwitcher.onPressKey(KeyboardSwitcher.CODE_SWITCH_ALPHA_SYMBOL, true,
                                         getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }
    }

    public void openNumericKeyboard() {
        mKeyboardSwitcher.onPressKey(KeyboardSwitcher.CODE_NUMERIC, true, getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    private int getCurrentAutoCapsState() {
        return mInputLogic.getCurrentAutoCapsState(Settings.getInstance().getCurrent());
    }

    private int getCurrentRecapitalizeState() {
        return mInputLogic.getCurrentRecapitalizeState();
    }

    protected int dp(float dp) {
        // Truncates toward zero: at density 2.75, dp(10) gives 27.5, which becomes 27.
        return (int) (mDensity * dp);
    }
}
