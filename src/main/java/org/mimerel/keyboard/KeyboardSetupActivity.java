/*
 * Walks the user through two keyboard setup steps, enabling the input method and then selecting
 * it, using KeyboardSetupControl. Button clicks and window focus changes are passed to the
 * control. The control reports progress through onStateChanged, which restyles the buttons and
 * records a stage string. The finish override logs that stage string whenever the screen closes.
 * onCreate also saves the flag that makes KeyboardIntroductionActivity forward straight here on
 * later visits.
 */
package org.mimerel.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.util.Analytics;
import org.mimerel.util.SetupButtonUtil;
import org.mimerel.util.SharedPrefUtil;
import org.galrotor.KeyboardSetupControl;
import org.telegram.messenger.R;

public class KeyboardSetupActivity extends AppCompatActivity implements KeyboardSetupControl.OnStateChangedListener {

    private KeyboardSetupControl mKeyboardSetupControl;
    private Button mEnableButton;
    private Button mSelectButton;
    private Handler mHandler = new Handler();
    /**
     * Records how far setup got: "idle", then "enabled", then "selected". It is reported when the
     * activity finishes.
     */
    private String mStage = "idle";

    public static Intent newIntent(Context context) {
        return new Intent(context, KeyboardSetupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_setup);

        mEnableButton = (Button) findViewById(R.id.button1);
        mSelectButton = (Button) findViewById(R.id.button2);

        String keyboardName = getString(org.galrotor.R.string.english_ime_name);

        mEnableButton.setText(getString(org.galrotor.R.string.EnableKeyboard, keyboardName));
        mSelectButton.setText(getString(org.galrotor.R.string.SwitchKeyboard, keyboardName));

        Intent intent = new Intent();
        // The control is given an intent for this same activity whose flags reuse an existing
        // instance on top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setClass(this, KeyboardSetupActivity.class);

        mKeyboardSetupControl = new KeyboardSetupControl.Builder(this).setSetupIntent(intent)
                .setOnStateChangedListener(this)
                .build();

        mEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeyboardSetupControl.enableButtonClick();
                Analytics.track(new BaseEvent("setup_enable_clicked"));
            }
        });

        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeyboardSetupControl.selectButtonClick();
                Analytics.track(new BaseEvent("setup_select_clicked"));
            }
        });

        // Saved on every creation, so after one visit the introduction screen is skipped.
        SharedPrefUtil.saveBoolean(this, "gem-shared", "keyboard-setup-has-been-created", true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The focus change is forwarded after the superclass has handled it.
        mKeyboardSetupControl.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            // State 0: only the enable button is active, and the select button is shown disabled.
            case 0:
                SetupButtonUtil.setEnabled(mEnableButton, 1);
                SetupButtonUtil.setDisabled(mSelectButton, 2);
                break;
            case 1:
                // State 1, which is tracked as keyboard_enabled, marks the first step done,
                // unlocks the select button and sets RESULT_OK for the caller.
                setResult(RESULT_OK);
                SetupButtonUtil.setDone(mEnableButton);
                SetupButtonUtil.setEnabled(mSelectButton, 2);

                Analytics.track(new BaseEvent("keyboard_enabled"));
                mStage = "enabled";
                break;
            // State 3 is tracked as keyboard_selected; states other than 0, 1 and 3 leave the
            // screen unchanged.
            case 3:
                mStage = "selected";
                SetupButtonUtil.setDone(mEnableButton);
                SetupButtonUtil.setDone(mSelectButton);

                Analytics.track(new BaseEvent("keyboard_selected"));

                // Short delay before closing the screen
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);

                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path logs the stage reached, including finishing after selection and any
        // other finish call.
        Analytics.track(new BaseEvent("setup_closed").put("stage", mStage));
    }
}
