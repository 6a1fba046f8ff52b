/*
 * Leads the user through enabling this input method and then selecting it as current. The step
 * comes from the system's state: enable step if not enabled, select step if enabled but not
 * current, otherwise done. The matching button then gets its click listener, and the state
 * listener is told. The enable button opens the system input-method settings and polls every 200
 * ms until the enabled state flips, then launches the setup intent. Whenever a system screen or
 * the picker is opened, the step is recomputed when the window next gains focus; the done step is
 * saved to shared preferences.
 */
package org.galrotor;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.galrotor.keyboard.library.latin.utils.LeakGuardHandlerWrapper;
import org.galrotor.keyboard.library.latin.utils.UncachedInputMethodManagerUtils;
import org.mimerel.util.SharedPrefUtil;

/**
 * This Class control the Android soft keyboard setup (enable and select the PayKey keyboard).
 */
public class KeyboardSetupControl {
    /**
     * No value list is attached, so this source-only annotation just marks step ints and checks
     * nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SetupState {}
    public static final int STEP_ENABLE_KEYBOARD = 0;
    public static final int STEP_SELECT_KEYBOARD = 1;
    public static final int STEP_DONE = 3;

    /**
     * Set to true in the "pklib-shared" preferences once the done step is reached.
     */
    private static final String KEYBOARD_SETUP_DONE_KEY = "keyboard-setup-done";

    public interface OnStateChangedListener {
        /**
         * Called when setup state changes.
         *
         * @param state is the new state
         */
        void onStateChanged(@SetupState int state);
    }

    private final Context mContext;
    private final InputMethodManager mImm;
    private final SettingsPoolingHandler mHandler;

    private OnStateChangedListener mOnStateChangedListener;
    private Intent mSetupIntent;

    @SetupState
    private int mCurrentStep = 0;
    private View mEnableButton;
    private View mSelectButton;
    /**
     * Set each time a system screen, picker or setup intent is launched; the next focus gain
     * clears it and recomputes the step.
     */
    private boolean mNeedsToAdjustStepNumberToSystemState;

    private View.OnClickListener mEnableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enableButtonClick();
        }
    };

    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectButtonClick();
        }
    };

    private View.OnClickListener mDummyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing to do in order to consume the click event.
        }
    };

    /**
     * The owner is reached through LeakGuardHandlerWrapper; when getOwnerInstance returns null, a
     * message is ignored and polling stops.
     */
    private static final class SettingsPoolingHandler extends
            LeakGuardHandlerWrapper<KeyboardSetupControl> {
        private static final int MSG_POLLING_ENABLE_IME_SETTINGS = 0;
        private static final int MSG_POLLING_DISABLE_IME_SETTINGS = 1;
        private static final long IME_SETTINGS_POLLING_INTERVAL = 200;
        private final InputMethodManager mImmInHandler;
        private final Context mContext;

        public SettingsPoolingHandler(@NonNull final KeyboardSetupControl ownerInstance,
                                      final InputMethodManager imm, final Context context) {
            super(ownerInstance);
            mImmInHandler = imm;
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            final KeyboardSetupControl layout = getOwnerInstance();
            if(layout != null) {
                switch (msg.what) {
                    case MSG_POLLING_ENABLE_IME_SETTINGS:
                        if (UncachedInputMethodManagerUtils.isThisImeEnabled(
                                mContext, mImmInHandler)) {
                            // The wait is over, so the setup intent is launched without reposting.
                            layout.invokeSetupWizardOfThisIme();
                            return;
                        }
                        startPollingEnableImeSettings();
                        break;
                    case MSG_POLLING_DISABLE_IME_SETTINGS:
                        if (!UncachedInputMethodManagerUtils.isThisImeEnabled(mContext, mImmInHandler)) {
                            layout.invokeSetupWizardOfThisIme();
                            return;
                        }
                        // Poll IME settings
                        startPollingDisableImeSettings();
                        break;
                }
            }
        }

        public void startPollingEnableImeSettings() {
            sendMessageDelayed(obtainMessage(MSG_POLLING_ENABLE_IME_SETTINGS),
                    IME_SETTINGS_POLLING_INTERVAL);
        }

        public void startPollingDisableImeSettings() {
            sendMessageDelayed(obtainMessage(MSG_POLLING_DISABLE_IME_SETTINGS),
                    IME_SETTINGS_POLLING_INTERVAL);
        }

        public void cancelPollingImeSettings() {
            // Both enable and disable polls are removed.
            removeMessages(MSG_POLLING_ENABLE_IME_SETTINGS);
            removeMessages(MSG_POLLING_DISABLE_IME_SETTINGS);
        }
    }

    private KeyboardSetupControl(Builder builder) {
        mContext = builder.mContext;
        mSetupIntent = builder.mSetupIntent;

        mOnStateChangedListener = builder.mOnStateChangedListener;

        mEnableButton = builder.mEnableButton;
        mSelectButton = builder.mSelectButton;
        mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must exist before determineSetupStepNumber runs, since that method cancels polls on it.
        mHandler = new SettingsPoolingHandler(this, mImm, mContext);
        // The state listener gets its first callback here, before build returns.
        mCurrentStep = determineSetupStepNumber();
        updateSetupStepView();
    }

    /**
     * Acts as a toggle: when this input method is already enabled, the settings screen is opened
     * to wait for it to be disabled instead.
     */
    public void enableButtonClick() {
        if (UncachedInputMethodManagerUtils.isThisImeEnabled(mContext, mImm)) {
            disableClick();
        } else {
            enableClick();
        }
    }

    public void selectButtonClick() {
        invokeInputMethodPicker();
    }

    private void enableClick() {
        invokeLanguageAndInputSettings();
        // Poll IME settings and update state
        mHandler.startPollingEnableImeSettings();
    }

    private void disableClick() {
        invokeLanguageAndInputSettings();
        // Poll IME settings and update state
        mHandler.startPollingDisableImeSettings();
    }

    public void contactPermissionGranted() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus gain after a launch recomputes the step; recomputing also cancels
        // any poll still pending.
        if (hasFocus && mNeedsToAdjustStepNumberToSystemState) {
            mNeedsToAdjustStepNumberToSystemState = false;
            mCurrentStep = determineSetupStepNumber();
            updateSetupStepView();
        }
    }

    private void invokeSetupWizardOfThisIme() {
        // Builder.build already refuses a null setup intent.
        if (mSetupIntent != null) {
            mContext.startActivity(mSetupIntent);
        }
        mNeedsToAdjustStepNumberToSystemState = true;
    }

    private void invokeLanguageAndInputSettings() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.startActivity(intent);
        mNeedsToAdjustStepNumberToSystemState = true;
    }

    private void invokeInputMethodPicker() {
        mImm.showInputMethodPicker();
        mNeedsToAdjustStepNumberToSystemState = true;
    }

    private void updateSetupStepView() {
        // Only the button for the current step gets a listener. The state listener is notified on
        // every call, even when the step did not change.
        switch (mCurrentStep) {
            case STEP_ENABLE_KEYBOARD:
                if(mEnableButton != null) {
                    mEnableButton.setOnClickListener(mEnableClickListener);
                }
                break;
            case STEP_SELECT_KEYBOARD:
                if(mSelectButton != null) {
                    mSelectButton.setOnClickListener(mSelectClickListener);
                }
                break;

            case STEP_DONE:
                SharedPrefUtil.saveBoolean(mContext,
                        "pklib-shared",
                        KEYBOARD_SETUP_DONE_KEY, true);
                break;
        }

        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(mCurrentStep);
        }
    }

    @SetupState
    private int determineSetupStepNumber() {
        // Any pending enable or disable poll is dropped whenever the step is recomputed.
        mHandler.cancelPollingImeSettings();
        // Enabled is checked before current, so a keyboard that is neither enabled nor current
        // reports the enable step.
        if(! UncachedInputMethodManagerUtils.isThisImeEnabled(mContext, mImm)) {
            return STEP_ENABLE_KEYBOARD;
        }

        if (! UncachedInputMethodManagerUtils.isThisImeCurrent(mContext, mImm)) {
            return STEP_SELECT_KEYBOARD;
        }

        return STEP_DONE;
    }

    /**
     * Only the setup intent is required; the buttons and state listener may stay null, and their
     * steps then just skip the click wiring.
     */
    public static class Builder {
        private final Context mContext;
        private Intent mSetupIntent;
        private OnStateChangedListener mOnStateChangedListener;
        private View mEnableButton;
        private View mSelectButton;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setSetupIntent(Intent setupIntent) {
            mSetupIntent = setupIntent;
            return this;
        }

        public Builder setOnStateChangedListener(OnStateChangedListener stateChangedListener) {
            mOnStateChangedListener = stateChangedListener;
            return this;
        }

        public Builder setEnableButton(View enableButton) {
            mEnableButton = enableButton;
            return this;
        }

        public Builder setSelectButton(View selectButton) {
            mSelectButton = selectButton;
            return this;
        }

        public KeyboardSetupControl build(){
            if(mSetupIntent == null) {
                throw new RuntimeException("Please provide Setup Intent using setSetupIntent");
            }
            return new KeyboardSetupControl(this);
        }
    }
}
