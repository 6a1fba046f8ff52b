/*
 * Base for a four-digit PIN entry dialog built on MaterialDialog. show() sets up the builder with
 * an OK button and button callbacks, then hands it to the subclass's initBuilder, which must call
 * createPinEditText so that mInput exists before the show listener focuses it. Pressing OK or the
 * keyboard Done action checks the PIN: a short entry makes the field shake, and a valid one goes
 * to the delegate and marks the dialog busy. The caller then drives animateProgress and
 * stopProgress, and the busy flag clears only when stopProgress's animation ends. While the dialog
 * is busy, the negative and neutral handlers do not dismiss it.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.util.LoggerImpl;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.AnimatorListenerAdapterProxy;
import org.telegram.messenger.AnimationCompat.AnimatorSetProxy;
import org.telegram.messenger.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;

public abstract class PinCodeDialog {

    /**
     * This is both the input's maximum length and the minimum that isValidPin accepts, so only
     * PINs of exactly four characters pass.
     */
    private static final int PIN_CODE_LENGTH = 4;
    private static final String TAG = PinCodeDialog.class.getSimpleName();
    protected final Context mContext;

    /**
     * These flags are read only inside show(), so setCancelable and setAutoDismiss take effect
     * only when called before it. Both default to false.
     */
    private boolean mCancelable;
    private boolean mAutoDismiss;
    protected MaterialDialog mDialog;

    /**
     * This is the busy flag. It is set when a valid PIN goes to the delegate and cleared only in
     * stopProgress's end listener. While set, it blocks repeat submissions and stops the negative
     * and neutral handlers from dismissing.
     */
    private boolean mOnPositiveButtonClick;
    private TextView mErrorTextView;

    protected PinDialogDelegate mDelegate;
    protected EditText mInput;
    /**
     * This guards animateChangePinView. It stays non-null while an error reveal and its delayed
     * reversal run, so overlapping calls are ignored.
     */
    private AnimatorSetProxy mAnimatorSetProxy;

    private ProgressBar mProgressBar;
    /**
     * This is non-null from animateProgress until stopProgress's animation finishes. stopProgress
     * does nothing while it is null.
     */
    private AnimatorSetProxy mAnimatorSetProxyProgress;

    public PinCodeDialog(Context context) {
        mContext = context;
    }

    public PinCodeDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public PinCodeDialog setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .titleGravity(GravityEnum.CENTER)
                .positiveText(LocaleController.getString("OK", R.string.OK))
                .positiveColor(mContext.getResources().getColor(R.color.pressed_gems))
                .autoDismiss(mAutoDismiss)
                .cancelable(mCancelable)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        PinCodeDialog.this.onPositiveButtonClick(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        PinCodeDialog.this.onNegativeButtonClick(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        PinCodeDialog.this.onNeutralButtonClick(dialog);
                    }
                });

        // Subclasses add their content here and must call createPinEditText, otherwise mInput
        // stays null and the show listener below fails.
        initBuilder(builder);

        mDialog = builder.build();

        // This asks for the soft keyboard when the dialog window takes focus, so the PIN can be
        // typed at once.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mInput.requestFocus();
            }
        });

        mDialog.show();
    }

    /**
     * Neutral and negative presses are ignored while a PIN is being processed, which keeps the
     * dialog open until stopProgress clears the busy flag.
     */
    protected void onNeutralButtonClick(MaterialDialog dialog) {
        if (!isInProgress())
            dialog.dismiss();
    }

    protected void onNegativeButtonClick(MaterialDialog dialog) {
        if (!isInProgress())
            dialog.dismiss();
    }

    /**
     * Both the OK button and the keyboard Done action call this. It does nothing when no delegate
     * is set or while the dialog is busy. Example: "123" fails isValidPin and only shakes the
     * field, while "1234" sets the busy flag before onPin, so a second tap during verification is
     * dropped.
     */
    protected void onPositiveButtonClick(MaterialDialog dialog) {
        if (!mOnPositiveButtonClick && mDelegate != null) {
            final String pin = this.mInput.getText().toString();

            if (!isValidPin(pin)) {
                animateInvalidPin(mInput);
            } else {
                mOnPositiveButtonClick = true;
                mDelegate.onPin(pin, this.mInput);
            }
        }
    }

    public PinCodeDialog setDelegate(PinDialogDelegate delegate) {
        this.mDelegate = delegate;
        return this;
    }

    protected boolean isInProgress() {
        return mOnPositiveButtonClick;
    }

    /**
     * Plays the shake animation on the given view. alertVerifyFailed and an error stopProgress
     * also reach this method.
     */
    void animateInvalidPin(View mInput) {
        Animation shake = AnimationUtils.loadAnimation(mInput.getContext(), R.anim.shake);
        mInput.startAnimation(shake);
    }

    protected boolean isValidPin(String pin) {
        // The length filter caps input at PIN_CODE_LENGTH, so in practice this accepts exactly
        // four characters.
        return !pin.isEmpty() && pin.length() >= PIN_CODE_LENGTH;
    }

    /**
     * Builds one frame that stacks the PIN field, a hidden error label and a hidden small progress
     * bar in the same spot, so the animations can swap one for another in place. It assigns
     * mInput, mErrorTextView and mProgressBar, which the later methods rely on.
     */
    protected View createPinEditText(String nameCurrency) {
        FrameLayout frameLayout = new FrameLayout(mContext);

        mInput = new EditText(mContext);

        frameLayout.addView(mInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // Numeric password input masks the digits and brings up a number keyboard.
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mInput.setTextSize(30);
        mInput.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mInput.setCursorVisible(false);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_CODE_LENGTH)});
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                LoggerImpl.info(TAG, "actionId %s event %s", actionId, event);
                // Only the Done action submits the PIN. Returning true consumes that action, and
                // any other action falls through to default handling.
                boolean status = actionId == EditorInfo.IME_ACTION_DONE;

                if (status)
                    onPositiveButtonClick(mDialog);

                return status;
            }
        });

        mErrorTextView = new TextView(mContext);

        frameLayout.addView(mErrorTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        mErrorTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        mErrorTextView.setText(org.mimerel.getgems.R.string.GemsNoUserSelectedInGroupTransactionError);
        mErrorTextView.setAllCaps(true);
        mErrorTextView.setTextSize(16);
        mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.fab_main));
        mErrorTextView.setGravity(Gravity.CENTER);
        // The label stays hidden until animateError slides it in over the field.
        mErrorTextView.setVisibility(View.INVISIBLE);

        mProgressBar = new ProgressBar(mContext);
        // The bar is 20 by 20 size units, centred over the field, and stays hidden until
        // animateProgress.
        frameLayout.addView(mProgressBar, LayoutHelper.createFrame(20, 20, Gravity.CENTER));
        mProgressBar.setVisibility(View.INVISIBLE);

        return frameLayout;
    }

    /**
     * show() calls this once, before build(), and it adds the dialog content and any extra
     * buttons.
     */
    protected abstract void initBuilder(MaterialDialog.Builder builder);

    /**
     * This needs show() to have run first, because mDialog is created there.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Lets the caller signal a rejected PIN with a shake. It does not clear the busy flag.
     */
    public void alertVerifyFailed() {
        animateInvalidPin(mInput);
    }

    /**
     * The progress bar starts one height above its spot and transparent, then slides down and
     * fades in while the field fades out and drops by its own height. The input text is cleared
     * once this finishes. A second call while progress is showing does nothing.
     */
    public void animateProgress() {
        if (mAnimatorSetProxyProgress == null) {
            mAnimatorSetProxyProgress = new AnimatorSetProxy();

            mProgressBar.setTranslationY(-mProgressBar.getHeight());
            mProgressBar.setAlpha(0f);
            mProgressBar.setVisibility(View.VISIBLE);

            mAnimatorSetProxyProgress.playTogether(
                    ObjectAnimatorProxy.ofFloat(mProgressBar, "translationY", 0),
                    ObjectAnimatorProxy.ofFloat(mProgressBar, "alpha", 1),

                    ObjectAnimatorProxy.ofFloat(mInput, "alpha", 0),
                    ObjectAnimatorProxy.ofFloat(mInput, "translationY", mInput.getHeight())
            );

            mAnimatorSetProxyProgress.addListener(new AnimatorListenerAdapterProxy() {
                @Override
                public void onAnimationEnd(Object animation) {
                    super.onAnimationEnd(animation);

                    mInput.getText().clear();
                }
            });

            mAnimatorSetProxyProgress.start();
        }
    }

    public void stopProgress(final boolean error) {
        if (mAnimatorSetProxyProgress != null) {
            // Replacing the set keeps the field non-null, so a repeated animateProgress stays
            // ignored until this reversal ends.
            mAnimatorSetProxyProgress = new AnimatorSetProxy();

            // This mirrors animateProgress over 400 ms: the bar moves back up and fades, while the
            // field returns to full opacity and its original position.
            mAnimatorSetProxyProgress.playTogether(
                    ObjectAnimatorProxy.ofFloat(mProgressBar, "translationY", -mProgressBar.getHeight()),
                    ObjectAnimatorProxy.ofFloat(mProgressBar, "alpha", 0),

                    ObjectAnimatorProxy.ofFloat(mInput, "alpha", 1),
                    ObjectAnimatorProxy.ofFloat(mInput, "translationY", 0)
            );

            mAnimatorSetProxyProgress.addListener(new AnimatorListenerAdapterProxy() {
                @Override
                public void onAnimationEnd(Object animation) {
                    super.onAnimationEnd(animation);

                    // The progress guard and the busy flag reset only here, after which a new PIN
                    // can be submitted. An error shake runs once the field is visible again.
                    mAnimatorSetProxyProgress = null;
                    mOnPositiveButtonClick = false;

                    if (error) {
                        animateInvalidPin(mInput);
                    }
                }
            });

            mAnimatorSetProxyProgress.setDuration(400);
            mAnimatorSetProxyProgress.start();
        }
    }

    /**
     * Shows the error label in place of the field for a while, then restores the field.
     */
    protected void animateError() {
        animateChangePinView(mErrorTextView);
    }

    /**
     * The reveal works like animateProgress: the view starts one height above and transparent,
     * then slides into place and fades in while mInput fades out and slides down. After 1200 ms
     * the reverse runs, and only its end clears mAnimatorSetProxy, so calls made during that whole
     * span are ignored.
     */
    private void animateChangePinView(final View animateView) {
        if (mAnimatorSetProxy == null) {
            mAnimatorSetProxy = new AnimatorSetProxy();

            animateView.setTranslationY(-animateView.getHeight());
            animateView.setAlpha(0f);
            animateView.setVisibility(View.VISIBLE);

            mAnimatorSetProxy.playTogether(
                    ObjectAnimatorProxy.ofFloat(animateView, "translationY", 0),
                    ObjectAnimatorProxy.ofFloat(animateView, "alpha", 1),

                    ObjectAnimatorProxy.ofFloat(mInput, "alpha", 0),
                    ObjectAnimatorProxy.ofFloat(mInput, "translationY", mInput.getHeight())
            );

            mAnimatorSetProxy.start();

            // Slide the view back out and restore the input after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimatorSetProxy = new AnimatorSetProxy();
                    mAnimatorSetProxy.playTogether(
                            ObjectAnimatorProxy.ofFloat(animateView, "translationY", -animateView.getHeight()),
                            ObjectAnimatorProxy.ofFloat(animateView, "alpha", 0),

                            ObjectAnimatorProxy.ofFloat(mInput, "alpha", 1),
                            ObjectAnimatorProxy.ofFloat(mInput, "translationY", 0)
                    );

                    mAnimatorSetProxy.addListener(new AnimatorListenerAdapterProxy() {
                        @Override
                        public void onAnimationEnd(Object animation) {
                            super.onAnimationEnd(animation);

                            mAnimatorSetProxy = null;
                        }
                    });

                    mAnimatorSetProxy.start();
                }
            }, 1200);
        }
    }

    /**
     * The delegate receives a PIN that passed isValidPin, together with the input field. The
     * dialog stays busy until stopProgress completes, so the implementer's path must reach it
     * before another PIN can be submitted.
     */
    public interface PinDialogDelegate {
        void onPin(String pin, EditText editText);
    }
}
