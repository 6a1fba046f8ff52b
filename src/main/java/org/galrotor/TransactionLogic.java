/*
 * Manages a payment strip that sits above an input method's keyboard and runs a "tx mode" inside
 * it. The strip is shown 500 ms after the input view starts, and the toggle key opens or closes tx
 * mode. When the input view finishes, tx mode is closed and the strip is cleared. While tx mode is
 * open, key input goes to the flow manager instead of the text field. The flow manager reports
 * block changes through a listener, which adds each block's view to the strip and animates the
 * strip and view heights. Shared state is the strip view (its child count decides whether tx mode
 * is active), the measured keyboard and container heights, and the last applied height ratio; all
 * view work runs on a main-looper handler.
 */
package org.galrotor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.galrotor.animation.HeightAnimation;
import org.galrotor.attributes.Attributes;
import org.galrotor.blocks.Block;
import org.galrotor.interfaces.KeyboardDelegate;
import org.galrotor.interfaces.StripAbortDelegate;
import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.keyboard.library.latin.settings.Settings;
import org.mimerel.util.SharedPrefUtil;

public class TransactionLogic extends PayKeyLogic {

    private static final String TAG = TransactionLogic.class.getSimpleName();

    /**
     * Number of 40dp rows added to the keyboard height per unit of a block's height ratio
     * when tx mode is enabled.
     */
    private static final double HEIGHT_RATIO = 3.5;

    private final PayKey mPayKey;
    private final PayKeyImpl.Settings mSettings;
    /**
     * Bound to the main looper, so every posted runnable, including the height animations, runs on
     * the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyboard view height, measured after the strip first becomes visible; getRatioSize uses it
     * as the base height.
     */
    private int mKeyboardHeight;
    /**
     * Height of the container that holds both keyboard and strip; close animates the strip back to
     * this height.
     */
    private int mInputViewHeight;
    /**
     * Null until the delayed reveal runs, and null again after onFinishInputView. Its children are
     * block views in the order they were added.
     */
    private FrameLayout mPayKeyStripView;
    /**
     * Ratio applied by the last block that had a non-zero ratio; open resets it to 0 so the first
     * block grows from the keyboard height.
     */
    private float mCurrentRatio;
    /**
     * Kept so onFinishInputView can cancel a reveal that has not run yet.
     */
    private Runnable mShowStripRunnable;

    public TransactionLogic(LatinIME latinIME) {
        super(latinIME);
        mPayKey = PayKey.getInstance();
        mSettings = ((PayKeyImpl) mPayKey).getSettings();
    }

    @Override
    public final int getHeight() {
        // Returns 0 until the delayed reveal has assigned the strip.
        return mPayKeyStripView == null ? 0 : mPayKeyStripView.getHeight();
    }

    @Override
    public final boolean shouldShowPayKeySwitchKey() {
        return mSettings.shouldShowPayKeySwitchKey();
    }

    @Override
    public final void onRequestPermissionsResult(boolean isGranted) {

    }

    @Override
    public final void onStartInput(Settings settings) {

    }

    @Override
    public final void onStartInputView(final ViewGroup inputView, final Settings settings) {
        Logger.debug(TAG, "onStartInputView");
        // extractLocale may return null, and that null is stored and reported as is.
        SharedPrefUtil.saveString(mContext, PayKeySDK.SHARED_NAME, "last-opened-locale", extractLocale(settings));
        mPayKey.getFlowManager().getAnalytics().onEvent(new Event("open_keyboard_view").putAttribute("locale", extractLocale(settings)));

        if (mSettings.shouldShowPayKeySwitchKey()) {

            // Relies on a fixed layout: the grandparent holds a wrapper at index 0 whose second
            // child is the keyboard, and the strip at index 1.
            final ViewGroup parent = (ViewGroup) inputView.getParent().getParent();
            ViewGroup wrapperView = (ViewGroup) parent.getChildAt(0);
            final View keyboardView = wrapperView.getChildAt(1);
            final View paykeyView = parent.getChildAt(1);

            mShowStripRunnable = new Runnable() {
                @Override
                public void run() {
                    if (paykeyView != null) {
                        mPayKeyStripView = (FrameLayout) paykeyView;
                        mPayKeyStripView.setVisibility(View.VISIBLE);
                        // Posting defers the height reads until the now-visible strip has been
                        // laid out, so the measured heights are real.
                        mPayKeyStripView.post(new Runnable() {
                            @Override
                            public void run() {
                                mKeyboardHeight = keyboardView.getHeight();
                                mInputViewHeight = parent.getHeight();
                            }
                        });
                    }
                }
            };
            mUiHandler.postDelayed(mShowStripRunnable, 500L);
        }
    }

    @Override
    public final void onFinishInputView(final Settings settings) {
        Logger.debug(TAG, "onFinishInputView");
        mPayKey.getFlowManager().getAnalytics().onEvent(new Event("closed_keyboard_view").putAttribute("locale", extractLocale(settings)));
        // Cancels the pending reveal if the view closes within the 500 ms delay.
        mUiHandler.removeCallbacks(mShowStripRunnable);

        /*
            Handle case where user hides the keyboard while a transaction is open
         */
        if (isPayKeyMode()) {
            // Called before the strip reference is cleared, because close needs the strip to hide
            // and animate its children.
            close();
        }

        if (mPayKeyStripView != null) {
            mPayKeyStripView.removeAllViews();
            mPayKeyStripView.setVisibility(View.GONE);
            mPayKeyStripView = null;
        }
    }

    @Override
    public final void onFinishInput(final Settings settings) {

    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        // Any orientation other than portrait only shows the message; tx mode stays open.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && isPayKeyMode()) {
            showLandscapeUnsupportedMessage();
        }
    }

    /**
     * An abort from a block or the flow closes tx mode, then switches back to the normal keyboard.
     */
    final StripAbortDelegate mStripAbortDelegate = new StripAbortDelegate() {
        @Override
        public void onTransactionAbort() {
            mPayKey.getFlowManager().getAnalytics().onEvent(new Event("closed_tx_mode"));
            close();
            returnToNormalKeyboard();
        }
    };

    /**
     * Lets the flow manager and blocks write text and switch between alpha and numeric layouts
     * through this class.
     */
    final KeyboardDelegate mKeyboardDelegate = new KeyboardDelegate() {
        @Override
        public void setOutputText(String text) {
            Logger.debug(TAG, "setOutputText " + text);
            TransactionLogic.this.setOutputText(text);
        }

        @Override
        public void showAlphaKeyboard() {
            Logger.debug(TAG, "showAlphaKeyboard");
            returnToNormalKeyboard();
        }

        @Override
        public void showNumericKeyboard() {
            Logger.debug(TAG, "showNumericKeyboard");
            openNumericKeyboard();
        }
    };

    @Override
    public final boolean onPayKeyButtonClick(int keyCode) {
        boolean retVal = false;
        // -16: toggle PayKey mode key
        if (-16 == keyCode) {
            // Only this key code is consumed here; every other code returns false and is left to
            // the caller.
            togglePayKeyStrip();
            retVal = true;
        }
        return retVal;
    }

    @Override
    public final boolean isPayKeyCodeInput(String code) {

        boolean retVal;
        // These control keys always stay with the keyboard. Any other code goes to the flow
        // manager only while tx mode is active.
        switch (code) {
            case "shift":
            case "capslock":
            case "settings":
            case "paykey":
            case "paykey_enter":
            case "symbol":
            case "languageSwitch":
                retVal = false;
                break;
            default:
                retVal = isPayKeyMode();
                break;
        }

        return retVal;
    }

    @Override
    public final void processCodeInput(int primaryCode) {
        if (mPayKey.getFlowManager() != null) {
            switch (primaryCode) {
                // Example: 0x1F600 is a valid code point and becomes a two-char surrogate string,
                // while -1 is not valid and becomes the single char U+FFFF.
                case 32: // space
                    mPayKey.getFlowManager().onKeyboardSpaceInput();
                    break;
                case -5: // delete
                    mPayKey.getFlowManager().onKeyboardBackspace();
                    break;
                default:
                    // Valid code points are converted whole, including those above U+FFFF.
                    mPayKey.getFlowManager().onKeyboardString(Character.isValidCodePoint(primaryCode)
                            ? new String(Character.toChars(primaryCode)) : String.valueOf((char) primaryCode));
            }
        }
    }

    @Override
    public final boolean isPayKeyMode() {
        // close removes the children only when its animation ends, so tx mode still reads as
        // active while the closing animation runs.
        return mPayKeyStripView != null && mPayKeyStripView.getChildCount() > 0;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {

    }

    @Override
    public void onDestroy() {

    }

    private void togglePayKeyStrip() {
        Logger.debug(TAG, "togglePayKeyStrip");
        final boolean payKeyModeVisible = isPayKeyMode();

        if (payKeyModeVisible) {
            close();
        } else {
            open();
        }
    }

    /**
     * Example: with keyboard height 600 and dp(40.0F) returning 80, ratio 1 gives 600 + 80 × 3.5 =
     * 880, and ratio 0.5 gives 740.
     */
    private int getRatioSize(float ratio) {
        //A ratio of 0 keeps the keyboard height
        return ratio == 0 ? mKeyboardHeight : ((int) (mKeyboardHeight + dp(40.0F) * HEIGHT_RATIO * ratio));
    }

    private void close() {
        // Gesture typing is turned back on first, undoing the call in open.
        enableGestureTyping();

        if (mPayKeyStripView != null) {

            final int childCount = mPayKeyStripView.getChildCount();
            // Every view except the last one is hidden at once. The last, most recent block view
            // shrinks to 0 while the strip animates back to the container height.
            for (int i = 0; i < childCount - 1; i++) {
                mPayKeyStripView.getChildAt(i).setVisibility(View.GONE);
            }
            View fullScreenView = mPayKeyStripView.getChildAt(childCount - 1);
            runHeightAnimation(fullScreenView, fullScreenView.getHeight(), 0);
            runHeightAnimation(mPayKeyStripView, mPayKeyStripView.getHeight(), mInputViewHeight, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked again because onFinishInputView may clear the strip before the
                    // animation ends.
                    if (mPayKeyStripView != null) {
                        mPayKeyStripView.setVisibility(View.GONE);
                        mPayKeyStripView.removeAllViews();
                    }
                }
            });
        }

        // Detaches the block listener and output delegate from the flow manager, then stops the
        // flow.
        if (mPayKey.getFlowManager() != null) {
            FlowManager flowManager = mPayKey.getFlowManager();
            flowManager.setKeyboardDelegate(mKeyboardDelegate);
            flowManager.setStripAbortDelegate(mStripAbortDelegate);
            flowManager.setStripAbortDelegate(null);
            flowManager.setTransactionOutputTextDelegate(null);
            flowManager.setOnBlockChangedListener(null);
            flowManager.stop();
        }
    }

    private void open() {
        final int orientation = mContext.getResources().getConfiguration().orientation;
        // Only landscape is refused here, unlike onConfigurationChanged, which reacts to any
        // non-portrait orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeUnsupportedMessage();
            return;
        }

        disableGestureTyping();

        FlowManager flowManager = mPayKey.getFlowManager();
        flowManager.setKeyboardDelegate(mKeyboardDelegate);
        flowManager.setStripAbortDelegate(mStripAbortDelegate);
        flowManager.getAnalytics().onEvent(new Event("opened_tx_mode"));

        if (mPayKeyStripView != null) {
            mPayKeyStripView.setVisibility(View.VISIBLE);
        }

        final FlowManager.OnBlockChangedListener blockChangedListener = new FlowManager.OnBlockChangedListener() {

            @Override
            public void onBlockChanged(final Block previousBlock, final Block block) {

                // The previous block loses its delegates so it no longer drives the keyboard. Its
                // full-screen flag is read now for use in the posted runnable.
                boolean isPreviousBlockIsFullScreen = false;
                if (previousBlock != null) {
                    previousBlock.setStripAbortDelegate(null);
                    previousBlock.setKeyboardDelegate(null);
                    isPreviousBlockIsFullScreen = previousBlock.isFullScreen();
                }

                final boolean finalIsPreviousBlockIsFullScreen = isPreviousBlockIsFullScreen;

                // View creation and layout are deferred onto the main-thread handler, and skipped
                // if the strip has been cleared in the meantime.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPayKeyStripView != null) {
                            final View view = block.createView(mPayKeyStripView.getContext());
                            final ViewGroup payKeyStripView = mPayKeyStripView;
                            final boolean payKeyModeVisible = payKeyStripView.getChildCount() > 0;

                            // Both blocks full screen gives MATCH_PARENT. A strip that already has
                            // blocks gives the space above the keyboard, for example 880 − 600 =
                            // 280. The first block starts at 0 and is grown by the ratio
                            // animation.
                            int height = 0;
                            if (finalIsPreviousBlockIsFullScreen && block.isFullScreen()) {
                                height = FrameLayout.LayoutParams.MATCH_PARENT;
                            } else if (payKeyModeVisible) {
                                height = mPayKeyStripView.getHeight() - mKeyboardHeight;
                            }

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                            params.gravity = Gravity.TOP;
                            if (view.getParent() == null) { //Since View Can have only one parent
                                payKeyStripView.addView(view, params);
                            }

                            // Runs after the new view is laid out, so view.getHeight() reflects
                            // the height just assigned.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Attributes attributes = block.getAttributes();
                                    if (attributes != null) {
                                        final float newRatio = attributes.getHeightRatio();
                                        // A ratio of 0 leaves all heights alone and keeps the
                                        // previous mCurrentRatio.
                                        if (newRatio != 0) {
                                            final int oldSize = getRatioSize(mCurrentRatio);
                                            final int newSize = getRatioSize(newRatio);
                                            // Example: ratio 0 to 1 with the sizes above animates
                                            // the strip from 600 to 880 and grows a
                                            // non-full-screen view by 280. A full-screen view is
                                            // sized to the whole new height instead.
                                            if (oldSize != newSize) {
                                                runHeightAnimation(mPayKeyStripView, oldSize, newSize);
                                                if (block.isFullScreen()) {
                                                    runHeightAnimation(view, view.getHeight(), newSize);
                                                } else {
                                                    runHeightAnimation(view, view.getHeight(), view.getHeight() + newSize - oldSize);
                                                }
                                            } else if (block.isFullScreen()) {
                                                // Even when the strip size is unchanged, a
                                                // full-screen view is still stretched to the full
                                                // size.
                                                runHeightAnimation(view, view.getHeight(), newSize);
                                            }

                                            mCurrentRatio = newRatio;
                                        }
                                    }

                                    /*
                                         Hide the previous block's view when it is full screen or
                                         should be hidden while in the background.
                                         */
                                    if (previousBlock != null && !previousBlock.equalsView(view) && (previousBlock.isFullScreen() || previousBlock.isHideOnBackground())) {
                                        previousBlock.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });

                            // Runs right after the view is added, before the posted height work
                            // executes.
                            block.setKeyboardLayout();
                        }
                    }
                });
            }

            @Override
            public void onRemoveLastBlock(Block previousBlock, Block block) {
                // Walks from the top child down and removes every view added after the block's own
                // view. If no child matches, all children are removed.
                final int childCount = mPayKeyStripView.getChildCount();
                for (int i = childCount; i > 0; i--) {
                    final View child = mPayKeyStripView.getChildAt(i - 1);
                    if (block.equalsView(child)) {
                        break;
                    }
                    mPayKeyStripView.removeView(child);
                }

                // The restored block becomes visible again and takes back the delegates, reversing
                // what onBlockChanged did when it was left.
                block.setVisibility(View.VISIBLE);
                block.setKeyboardDelegate(mKeyboardDelegate);
                block.setStripAbortDelegate(mStripAbortDelegate);
                block.setKeyboardLayout();
            }

            @Override
            public void onBackToFirstView() {
                final int childCount = mPayKeyStripView.getChildCount();
                // Keeps only the first child and makes it visible again.
                mPayKeyStripView.removeViews(1, childCount - 1);
                mPayKeyStripView.getChildAt(0).setVisibility(View.VISIBLE);
            }
        };

        // The listener and delegates are wired before start, so the first block change already
        // finds them in place.
        mCurrentRatio = 0;
        flowManager.setExecutorService(((PayKeyImpl) mPayKey).getExecutorService());
        flowManager.setSettings(mSettings);
        flowManager.setStripAbortDelegate(mStripAbortDelegate);
        flowManager.setTransactionOutputTextDelegate(mKeyboardDelegate);
        flowManager.setOnBlockChangedListener(blockChangedListener);
        flowManager.start();
    }

    private String extractLocale(final Settings settings) {
        // Returns null when the settings or their current values are absent.
        return settings == null || settings.getCurrent() == null ? null : settings.getCurrent().mLocale.toString();
    }

    private void runHeightAnimation(final View view, final int startHeight, final int endHeight) {
        runHeightAnimation(view, startHeight, endHeight, null);
    }

    /**
     * The listener may be null, as in the three-argument overload. The animation is driven through
     * the main-thread handler.
     */
    private void runHeightAnimation(final View view, final int startHeight, final int endHeight, final AnimatorListenerAdapter animatorListenerAdapter) {
        HeightAnimation animation = new HeightAnimation(view, startHeight, endHeight);
        animation.setAnimatorListenerAdapter(animatorListenerAdapter);
        animation.animate(mUiHandler);
    }

    private void showLandscapeUnsupportedMessage() {
        final PayKeyImpl.Settings settings = mSettings;
        // The message text comes from the settings, so each caller shows the same short toast.
        final Toast message = Toast.makeText(mContext, settings.getLandscapeOrientationMessage(), Toast.LENGTH_SHORT);
        message.show();
    }
}
