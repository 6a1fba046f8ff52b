/*
 * Builds and runs a MaterialDialog in which the user enters a PIN to authorize a transaction.
 * Subclasses add the body in initBuilder, usually through createTitleView, which stacks the input,
 * an error label and a progress spinner in one FrameLayout. The positive button hands the input to
 * the configuration. animateProgress sets an in-progress flag that blocks further positive clicks
 * and the negative and neutral dismissals until the reverse animation from stopProgress ends.
 * build must run before dismiss or any animation, and mInput must be set before the dialog shows.
 */
package org.mimerel.ui.dialogs.pinCode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.domain.transactions.authorizers.ITransactionAuthorizeDialog;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.presentation.ui.dialogs.configurations.PinConfig;
import org.mimerel.util.LayoutHelper;
import org.mimerel.util.Utils;

public abstract class PinDialog implements ITransactionAuthorizeDialog {
    private static final String TAG = PinDialog.class.getSimpleName();

    protected MaterialDialog mDialog;
    protected final Context mContext;
    protected final DialogConfiguration mDialogConfiguration;
    /**
     * Read only inside build, so changing it through its setter after build does not affect a
     * dialog that already exists.
     */
    private boolean mAutoDismiss;
    private boolean mCancelable;
    private ProgressBar mProgressBar;
    /**
     * Non-null for the whole show-and-hide cycle of the error label, which makes overlapping calls
     * to animateChangePinView do nothing.
     */
    private AnimatorSet mAnimatorSetProxy;
    /**
     * Non-null from animateProgress until the reverse animation in stopProgress ends, so it also
     * records whether progress is being shown.
     */
    private AnimatorSet mAnimatorSetProxyProgress;
    /**
     * True while progress is shown; isInProgress reports it, and the button handlers use it to
     * ignore clicks.
     */
    private boolean mOnPositiveButtonClick;
    private TextView mErrorTextView;

    protected TextView mInput;

    /**
     * Copies the dismiss and cancel flags from the configuration; the chained setters can still
     * override them before build.
     */
    public PinDialog(DialogConfiguration dialogConfiguration){
        mContext = dialogConfiguration.getContext();
        mDialogConfiguration = dialogConfiguration;

        setAutoDismiss(dialogConfiguration.isAutoDismiss());
        setCancelable(dialogConfiguration.isCancelable());
    }

    public PinDialog setCancelable(boolean cancelable){
        mCancelable = cancelable;
        return this;
    }

    public PinDialog setAutoDismiss(boolean autoDismiss){
        mAutoDismiss = autoDismiss;
        return this;
    }

    @Override
    public void show(){
        build().show();
    }

    /**
     * Creates a new dialog on each call and replaces mDialog, so dismiss and the animations act on
     * the most recently built dialog.
     */
    public MaterialDialog build(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .titleGravity(GravityEnum.CENTER)
                .positiveColor(mContext.getResources().getColor(R.color.pressed_gems))
                .autoDismiss(mAutoDismiss)
                .cancelable(mCancelable)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        onPositiveButtonClick(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        onNegativeButtonClick(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        onNeutralButtonClick(dialog);
                    }
                });

        if (mDialogConfiguration.hasPositiveButton()){
            builder.positiveText(mDialogConfiguration.getPositiveText());
        }

        // Runs after the shared settings, so a subclass can add content and add to or replace
        // those settings.
        initBuilder(builder);

        mDialog = builder.build();
        // Asks for the soft keyboard to be visible, so it opens together with the dialog for PIN
        // entry.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Fails with a NullPointerException if initBuilder did not set mInput, for example
                // by calling createTitleView.
                mInput.requestFocus();
            }
        });
        // Touches outside the dialog and the back key both follow mCancelable, set on the dialog
        // itself as well as on the builder.
        mDialog.setCanceledOnTouchOutside(mCancelable);
        mDialog.setCancelable(mCancelable);

        return mDialog;
    }

    protected void onNeutralButtonClick(MaterialDialog materialDialog) {
        // While an authorization is in progress, the click is ignored and the dialog stays open.
        if (!isInProgress()) {
            materialDialog.dismiss();
        }
    }

    protected void onNegativeButtonClick(MaterialDialog materialDialog) {
        if (!isInProgress()) {
            materialDialog.dismiss();
        }
    }

    protected void onPositiveButtonClick(MaterialDialog materialDialog) {
        // Only the first click before progress starts forwards the input; clicks during progress
        // are dropped, and this handler does not dismiss the dialog itself.
        if (!mOnPositiveButtonClick) {
            mDialogConfiguration.onPositiveClick(mInput);
        }
    }

    protected boolean isInProgress() {
        return mOnPositiveButtonClick;
    }

    public void animateInvalidPin(final TextView inputView) {
        // Any other configuration type makes this a no-op.
        if (mDialogConfiguration instanceof PinConfig) {
            ((PinConfig) mDialogConfiguration).animateInvalidPin();
        }
    }

    /**
     * The three children overlap in the same frame. The error label and the spinner start
     * INVISIBLE rather than GONE, so they are still laid out and getHeight gives the distance each
     * slide animation needs.
     */
    protected View createTitleView(){
        final FrameLayout frameLayout = new FrameLayout(mContext);

        mInput = mDialogConfiguration.getTitleView();

        frameLayout.addView(mInput, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, (float) ViewGroup.LayoutParams.WRAP_CONTENT));

        // init error view
        mErrorTextView = new TextView(mContext);
        frameLayout.addView(mErrorTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, (float) ViewGroup.LayoutParams.MATCH_PARENT));
        mErrorTextView.setTypeface(Utils.getTypeface("fonts/rmedium.ttf"));
        mErrorTextView.setText(R.string.GemsNoUserSelectedInGroupTransactionError);
        mErrorTextView.setAllCaps(true);
        mErrorTextView.setTextSize(16);
        mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.fab_main));
        mErrorTextView.setGravity(Gravity.CENTER);
        mErrorTextView.setVisibility(View.INVISIBLE);

        // init progress view
        mProgressBar = new ProgressBar(mContext);
        // Fixed 20 by 20 spinner centred over the input.
        frameLayout.addView(mProgressBar, LayoutHelper.createFrame(20, 20, Gravity.CENTER));
        mProgressBar.setVisibility(View.INVISIBLE);

        return frameLayout;
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    public void animateProgress(){
        // A second call while progress is shown does nothing.
        if (mAnimatorSetProxyProgress == null) {
            mOnPositiveButtonClick = true;
            mAnimatorSetProxyProgress = new AnimatorSet();
            // Starts the spinner one full height above its place. For a height of 60 it moves from
            // translationY -60 to 0, while the input fades out and slides down by its own height.
            mProgressBar.setTranslationY(-mProgressBar.getHeight());
            mProgressBar.setAlpha(0);
            mProgressBar.setVisibility(View.VISIBLE);

            mAnimatorSetProxyProgress.playTogether(
                    ObjectAnimator.ofFloat(mProgressBar, "translationY", 0),
                    ObjectAnimator.ofFloat(mProgressBar, "alpha", 1),
                    ObjectAnimator.ofFloat(mInput, "alpha", 0),
                    ObjectAnimator.ofFloat(mInput, "translationY", mInput.getHeight()));
            mAnimatorSetProxyProgress.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clears the typed PIN once it is hidden, so the input is empty when
                    // stopProgress brings it back.
                    mInput.setText("");
                }
            });
            mAnimatorSetProxyProgress.start();
        }
    }

    public void stopProgress(final boolean error){
        // Does nothing unless animateProgress ran first.
        if (mAnimatorSetProxyProgress != null) {
            // Replacing the set keeps the field non-null during the 400 ms reverse, so
            // animateProgress cannot restart until this animation ends.
            mAnimatorSetProxyProgress = new AnimatorSet();
            mAnimatorSetProxyProgress.playTogether(
                    ObjectAnimator.ofFloat(mProgressBar, "translationY", -mProgressBar.getHeight()),
                    ObjectAnimator.ofFloat(mProgressBar, "alpha", 0),
                    ObjectAnimator.ofFloat(mInput, "alpha", 1),
                    ObjectAnimator.ofFloat(mInput, "translationY", 0));
            mAnimatorSetProxyProgress.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAnimatorSetProxyProgress = null;
                    // Positive clicks and dismissals are allowed again only after the input is
                    // fully back in view.
                    mOnPositiveButtonClick = false;
                    if (error) {
                        // On error, the invalid-PIN animation runs after the input has returned,
                        // not at the same time as the reverse slide.
                        animateInvalidPin(mInput);
                    }
                }
            });
            mAnimatorSetProxyProgress.setDuration(400);
            mAnimatorSetProxyProgress.start();
        }
    }

    /**
     * Implementations add the dialog body and buttons; they must set mInput, usually through
     * createTitleView.
     */
    protected abstract void initBuilder(MaterialDialog.Builder builder);

    protected void animateError(){
        animateChangePinView(mErrorTextView);
    }

    /**
     * Uses the same swap as the progress animation: the view slides in from above while the input
     * fades and drops out. A Handler on the calling thread's looper reverses the swap 1200 ms
     * after the start, and the field is cleared only when that reverse ends.
     */
    private void animateChangePinView(final View view) {
        if (mAnimatorSetProxy == null) {
            mAnimatorSetProxy = new AnimatorSet();
            view.setTranslationY(-view.getHeight());
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            mAnimatorSetProxy.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", 0),
                    ObjectAnimator.ofFloat(view, "alpha", 1),
                    ObjectAnimator.ofFloat(mInput, "alpha", 0),
                    ObjectAnimator.ofFloat(mInput, "translationY", mInput.getHeight()));
            mAnimatorSetProxy.start();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimatorSetProxy = new AnimatorSet();
                    mAnimatorSetProxy.playTogether(
                            ObjectAnimator.ofFloat(view, "translationY", -view.getHeight()),
                            ObjectAnimator.ofFloat(view, "alpha", 0),
                            ObjectAnimator.ofFloat(mInput, "alpha", 1),
                            ObjectAnimator.ofFloat(mInput, "translationY", 0));
                    mAnimatorSetProxy.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mAnimatorSetProxy = null;
                        }
                    });
                    mAnimatorSetProxy.start();
                }
            }, 1200);
        }
    }
}
