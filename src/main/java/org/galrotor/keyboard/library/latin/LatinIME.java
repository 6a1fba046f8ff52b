package org.galrotor.keyboard.library.latin;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galrotor.IPayKeyLogic;
import org.galrotor.PayKeySDK;
import org.galrotor.keyboard.library.keyboard.KeyboardSwitcher;
import org.galrotor.keyboard.library.latin.inputlogic.InputLogic;
import org.galrotor.keyboard.library.latin.settings.Settings;
import org.galrotor.util.ViewUtil;

/**
 * The PayKey input method: a plain key grid with a pay key above it. Its logic comes from
 * PayKeySDK, which receives every input-view event and, in pay mode, the typed keys; it shows the
 * payment flow in the strip laid over the keyboard and writes its result through InputLogic.
 * <p>
 * View tree, as TransactionLogic expects it: a frame holding the wrapper (pay key bar, key grid)
 * at index 0 and the strip at index 1; the key grid is the view passed to onStartInputView.
 */
public class LatinIME extends InputMethodService {

    private InputLogic mInputLogic;
    private KeyboardSwitcher mKeyboardSwitcher;
    private IPayKeyLogic mPayKeyLogic;
    private ViewGroup mKeyboardView;
    private View mPayKeyBar;

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.getInstance().loadSettings(this);
        mInputLogic = new InputLogic(this);
        mKeyboardSwitcher = new KeyboardSwitcher(this);
        mPayKeyLogic = PayKeySDK.getInstance().createPayKeyLogic(this);
    }

    @Override
    public View onCreateInputView() {
        TextView payKey = new TextView(this);
        payKey.setText("Pay");
        payKey.setGravity(Gravity.CENTER);
        payKey.setTextColor(0xffffffff);
        payKey.setBackgroundColor(0xff3396cc);
        payKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeInput(KeyboardSwitcher.CODE_PAYKEY, "paykey");
            }
        });
        mPayKeyBar = payKey;

        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(payKey, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp(40)));
        mKeyboardView = mKeyboardSwitcher.createKeyboardView(this);
        wrapper.addView(mKeyboardView);

        FrameLayout strip = new FrameLayout(this);
        strip.setVisibility(View.GONE);

        FrameLayout root = new FrameLayout(this);
        root.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        mPayKeyLogic.onStartInput(Settings.getInstance());
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        Settings.getInstance().loadSettings(this);
        mPayKeyBar.setVisibility(mPayKeyLogic.shouldShowPayKeySwitchKey() ? View.VISIBLE : View.GONE);
        mKeyboardSwitcher.loadKeyboard(getCurrentAutoCapsState());
        mPayKeyLogic.onStartInputView(mKeyboardView, Settings.getInstance());
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        mPayKeyLogic.onFinishInputView(Settings.getInstance());
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mPayKeyLogic.onFinishInput(Settings.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPayKeyLogic.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        super.onCurrentInputMethodSubtypeChanged(subtype);
        mPayKeyLogic.onCurrentInputMethodSubtypeChanged(subtype);
    }

    @Override
    public void onDestroy() {
        mPayKeyLogic.onDestroy();
        super.onDestroy();
    }

    /**
     * A key press: the pay key and, in pay mode, the typed keys go to the PayKey logic; keyboard
     * keys go to the switcher; the rest is typed into the field.
     */
    public void onCodeInput(int code, String name) {
        if (mPayKeyLogic.onPayKeyButtonClick(code)) {
            return;
        }
        if (mPayKeyLogic.isPayKeyCodeInput(name)) {
            mPayKeyLogic.processCodeInput(code);
        } else if (code < 0 && code != KeyboardSwitcher.CODE_DELETE) {
            mKeyboardSwitcher.onPressKey(code, true, getCurrentAutoCapsState(), mInputLogic.getCurrentRecapitalizeState());
        } else {
            mInputLogic.onCodeInput(code);
            mKeyboardSwitcher.updateShiftState(getCurrentAutoCapsState());
        }
    }

    private int getCurrentAutoCapsState() {
        return mInputLogic.getCurrentAutoCapsState(Settings.getInstance().getCurrent());
    }

    public InputLogic getInputLogic() {
        return mInputLogic;
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return mKeyboardSwitcher;
    }

    /**
     * The keys take single taps only; there is no gesture input to turn on or off.
     */
    public void enableGestureTyping() {
    }

    public void disableGestureTyping() {
    }
}
