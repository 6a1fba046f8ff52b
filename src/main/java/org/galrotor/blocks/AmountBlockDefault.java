/*
 * Builds and drives an amount-entry screen. onCreateViewHolder assembles a top bar with the
 * recipient's picture, name and cancel button, a large currency input, a confirm button and a
 * hidden overlay, colored from AmountBlockAttributesDefault when present. onData, registered for
 * ContactData in bindObservables, fills the recipient, currency and limit fields that
 * onBindViewHolder reads, so it should run before binding. Keys are appended to the input, and
 * each change is validated, recolors the text and shows or hides the confirm button through two
 * AnimatorSets kept as fields. Confirming plays an overlay animation and then reports an
 * AmountData, while cancel aborts.
 */
package org.galrotor.blocks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import org.galrotor.R;
import org.galrotor.attributes.AmountBlockAttributesDefault;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.contacts.User;
import org.galrotor.contacts.UserPhotoUtil;
import org.galrotor.entities.AmountData;
import org.galrotor.entities.ContactData;
import org.galrotor.entities.Data;
import org.galrotor.interfaces.IUser;
import org.galrotor.util.DataCollector;
import org.galrotor.util.ShapeDrawableUtil;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.CircleImageView;
import org.galrotor.views.CurrencyInputTextView;

/**
 * Acts as its own DataCollector.Callback so onData receives the ContactData it registers for.
 */
public class AmountBlockDefault extends AmountBlock implements DataCollector.Callback {

    /**
     * Current show animation, kept so hideConfirmButton can end it and showConfirmButton can avoid
     * restarting it while it runs.
     */
    protected AnimatorSet mConfirmAnimator;
    /**
     * Current hide animation, the counterpart of mConfirmAnimator with the same start and end
     * rules.
     */
    protected AnimatorSet mConfirmCloseAnimator;

    public AmountBlockDefault(DataCollector dataCollector) {
        super(dataCollector);
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context) {

        FrameLayout frameLayout = new FrameLayout(context);

        FrameLayout topbarLayout = new FrameLayout(context);
        frameLayout.addView(topbarLayout, ViewUtil.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 42, Gravity.TOP));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        topbarLayout.addView(linearLayout, ViewUtil.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -2.0F, Gravity.CENTER_VERTICAL, 15.0F, 0.0F, 15.0F, 0.0F));

        // Stacks a circular photo view and a plain image view in one 32 by 32 slot;
        // onBindViewHolder shows one of them depending on whether a resource id is set.
        FrameLayout selectedImageFrameLayout = new FrameLayout(context);
        linearLayout.addView(selectedImageFrameLayout, ViewUtil.createLinear(32, 32, Gravity.CENTER));

        CircleImageView selectedCircleImageView = new CircleImageView(context);
        selectedImageFrameLayout.addView(selectedCircleImageView, ViewUtil.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView selectedImageView = new ImageView(context);
        selectedImageFrameLayout.addView(selectedImageView, ViewUtil.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectedImageView.setPadding(ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4));
        // Hidden by default so the circular photo shows unless a drawable resource id replaces it.
        selectedImageView.setVisibility(View.GONE);


        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView, ViewUtil.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 32, Gravity.CENTER, 8, 0, 8, 0));

        // The cancel area spans the full top-bar height at the end side and gets the click
        // listener itself, so taps anywhere in it, not only on the 24-sized icon, abort.
        FrameLayout cancelLayout = new FrameLayout(context);
        cancelLayout.setPadding(ViewUtil.dp(10), 0, ViewUtil.dp(10), 0);
        topbarLayout.addView(cancelLayout, ViewUtil.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.END));

        ImageView imageView = new ImageView(context);
        imageView.setPadding(ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4));
        imageView.setBackgroundResource(R.drawable.pk_circle_cancel);
        imageView.setImageResource(R.drawable.pk_clear_white_24dp);
        cancelLayout.addView(imageView, ViewUtil.createFrame(24, 24, Gravity.CENTER));

        CurrencyInputTextView currencyInputTextView = new CurrencyInputTextView(context);
        currencyInputTextView.setTextSize(56);
        currencyInputTextView.setZeroTextColor(Color.GRAY);
        currencyInputTextView.setValueTextColor(Color.BLACK);
        frameLayout.addView(currencyInputTextView, ViewUtil.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -2.0F, Gravity.CENTER_VERTICAL | Gravity.START, 30.0F, 21.0F, 30.0F, 0.0F));

        ImageView confirmImageView = new ImageView(context);
        confirmImageView.setImageResource(R.drawable.pk_done_white_24dp);
        confirmImageView.setBackgroundResource(R.drawable.pk_circle_confirm);
        confirmImageView.setPadding(ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4));
        frameLayout.addView(confirmImageView, ViewUtil.createFrame(36, 36.0F, Gravity.CENTER_VERTICAL | Gravity.END, 0.0F, 21.0F, 10.0F, 0.0F));

        // Added last so, as the top child of the FrameLayout, it draws over everything; it stays
        // INVISIBLE until the confirm animation starts.
        FrameLayout overlay = new FrameLayout(context);
        overlay.setVisibility(View.INVISIBLE);
        frameLayout.addView(overlay, ViewUtil.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F));

        // Colors apply only for AmountBlockAttributesDefault; otherwise the views keep their
        // default and drawable-resource colors.
        if(getAttributes()!=null && (getAttributes() instanceof AmountBlockAttributesDefault)){
            final int topBarColor = ((AmountBlockAttributesDefault) getAttributes()).getTopBarBackgroundColor();
            final int confirmColor = ((AmountBlockAttributesDefault) getAttributes()).getConfirmBackgroundColor();
            topbarLayout.setBackgroundColor(topBarColor);
            // The confirm background and the overlay share one color, so the overlay grows in the
            // button's own color.
            ShapeDrawableUtil.setShapeColor(confirmImageView.getBackground(), confirmColor);
            overlay.setBackgroundColor(confirmColor);

            selectedCircleImageView.setBorderColor(((AmountBlockAttributesDefault) getAttributes()).getImageCircularBorderColor());
            textView.setTextColor(((AmountBlockAttributesDefault) getAttributes()).getSelectedUserTextColor());

            // The block background is set only when the attributes also implement
            // DefaultAttributes.
            if(getAttributes() instanceof DefaultAttributes)
                frameLayout.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
        }
        return new ViewHolder(frameLayout, cancelLayout, overlay, selectedCircleImageView, selectedImageView, textView, currencyInputTextView, confirmImageView);
    }
    @Override
    protected void onBindViewHolder(final Block.ViewHolder holder) {

        // Relies on onCreateViewHolder returning this class's ViewHolder; any other holder type
        // throws ClassCastException.
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyAbort();
            }
        });

        viewHolder.mSumEditText.setOnValueChangedListener(new CurrencyInputTextView.OnValueChangedListener() {
            @Override
            public void onValueChange(BigDecimal value) {
                // With min 10 and max 100: 50 gives black text and shows confirm; 5 gives red
                // text, a vibration and hides confirm; 0 is valid, so black, yet confirm still
                // hides so a zero amount is not confirmed.
                boolean isValid = isValueValid(value);

                if(isValid){
                    notifyEnteredValueValid(viewHolder.mSumEditText);
                }else{
                    notifyEnteredValueInValid(viewHolder.mSumEditText);
                }
                if(BigDecimal.ZERO.equals(value) || !isValid){
                    hideConfirmButton(viewHolder);
                }else{
                    showConfirmButton(viewHolder);
                }
            }
        });

        viewHolder.mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set only when the overlay animation ends, reading the input value
                // at that moment together with mCurrency from onData.
                animateValueInputValid(viewHolder, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setResult(new AmountData(viewHolder.mSumEditText.getValue(), mCurrency));
                    }
                });
            }
        });

        final String name = mUsername;
        final Uri uri = mPhotoUri;
        final int resId = mPhotoResourceId;
        viewHolder.mSelectedTextView.setText(name);
        // A non-zero resource id wins over the photo Uri and swaps the plain image view in for the
        // circular one; with 0, UserPhotoUtil fills the circular view from the Uri and name.
        if(resId != 0){
            viewHolder.mSelectedCircleImageView.setVisibility(View.GONE);
            viewHolder.mSelectedImageView.setVisibility(View.VISIBLE);
            viewHolder.mSelectedImageView.setImageResource(resId);
        }else
            UserPhotoUtil.setImageView(uri, name, viewHolder.mSelectedCircleImageView);

        // Alpha 0 makes showConfirmButton, which skips only at alpha 1, animate on the first valid
        // value and makes hideConfirmButton, which skips at alpha 0, do nothing before that.
        viewHolder.mConfirmButton.setAlpha(0);
        viewHolder.mConfirmButton.setTranslationX(0);
        // The symbol comes from the DataCollector's currency at bind time, while the AmountData
        // result uses mCurrency captured in onData.
        viewHolder.mSumEditText.setCurrencySymbol(
                getDataCollector().getCurrency().getSymbol()
        );
        // Cleared so every bind starts from an empty value; the cursor is hidden because input
        // arrives through the key listener below.
        viewHolder.mSumEditText.clear();
        viewHolder.mSumEditText.setCursorVisible(false);

        // Block keyboard events become append and backspace calls on the input; each one fires the
        // value-change listener above.
        setOnInputListener(new InputKeyBlock.OnInputListener() {
            @Override
            public void onAppend(String key) {
               viewHolder.mSumEditText.append(key);
            }
            @Override
            public void onSpace() {
                // Not used
            }
            @Override
            public void onBackSpace() {
                viewHolder.mSumEditText.backspace();
            }

        });

    }
    @Override
    public void setKeyboardLayout() {
        // Requests the numeric layout whose keys reach onAppend.
        showNumericKeyboard();
    }
    @Override
    protected void bindObservables() {
        // Pairs with unbindObservables, which removes the same ContactData registration.
        addDataObserver(ContactData.class, this);
    }

    @Override
    protected void unbindObservables() {
        removeDataObserver(ContactData.class, this);
    }
    @Override
    public void onData(Data data) {
        if (data instanceof ContactData) {
            IUser user = ((ContactData) data).getUser();
            mUsername = user.getDisplayName();
            mPhotoUri = user.getThumbnailPhotoUri();
            mCurrency = getDataCollector().getCurrency();

            mMinTransactionValue = getDataCollector().getMinTransactionValue();
            mMaxTransactionValue = getDataCollector().getMaxTransactionValue();
            if(user instanceof User)
                mPhotoResourceId = ((User)user).getThumbnailResourceId();
        }
    }
    private void notifyEnteredValueValid(CurrencyInputTextView currencyInputTextView) {
        currencyInputTextView.setTextColor(Color.BLACK);
    }
    /**
     * Invalid input turns the text red and calls the view's error vibration; valid input only
     * restores black.
     */
    private void notifyEnteredValueInValid(CurrencyInputTextView currencyInputTextView) {
        currencyInputTextView.setTextColor(Color.RED);
        currencyInputTextView.vibrateError();
    }
    /**
     * Animates the button in over 400 ms: it drops from half the block height above, fades 0 to 1
     * and grows from 0.75 to 1. Skipped at alpha 1. A running hide is ended first, which jumps it
     * to its end values and fires its end listener; a running show is left alone so repeated valid
     * keystrokes do not restart it.
     */
    protected void showConfirmButton(final ViewHolder viewHolder) {
        if(viewHolder.mConfirmButton.getAlpha() != 1f) {
            // stop a running close animation first
            if (mConfirmCloseAnimator != null && (mConfirmCloseAnimator.isStarted() || mConfirmCloseAnimator.isRunning())) {
                mConfirmCloseAnimator.end();
            }
            if (mConfirmAnimator != null && (mConfirmAnimator.isStarted() || mConfirmAnimator.isRunning())) {
                // wait till finish
            } else {
                viewHolder.mConfirmButton.setAlpha(0);
                // Example: a block 200 tall gives translationY -100, so the button slides down to
                // 0; the division is on ints.
                viewHolder.mConfirmButton.setTranslationY(-viewHolder.mView.getHeight() / 2);
                viewHolder.mConfirmButton.setScaleX(0.75f);
                viewHolder.mConfirmButton.setScaleY(0.75f);
                mConfirmAnimator = new AnimatorSet();
                // Single-value ofFloat animates from the property's current value, which the lines
                // above have just set.
                mConfirmAnimator.playTogether(
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "translationY", 0),
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "scaleX", 1),
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "scaleY", 1)
                );
                mConfirmAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Set at start because a finished hide leaves the button GONE, not only
                        // transparent.
                        viewHolder.mConfirmButton.setVisibility(View.VISIBLE);
                    }
                });
                mConfirmAnimator.setDuration(400);
                mConfirmAnimator.start();
            }
        }
    }

    /**
     * Mirror of showConfirmButton over 300 ms: fades 1 to 0, rises to half the block height above
     * and shrinks to 0.75, then sets GONE so the button takes no taps. Skipped at alpha 0; a
     * running show is ended first, leaving alpha 1, which matches this animation's fixed start
     * value.
     */
    protected void hideConfirmButton(final ViewHolder viewHolder) {
        if(viewHolder.mConfirmButton.getAlpha() != 0f) {
            if (mConfirmAnimator != null && (mConfirmAnimator.isStarted() || mConfirmAnimator.isRunning())) {
                mConfirmAnimator.end();
            }
            if (mConfirmCloseAnimator != null && (mConfirmCloseAnimator.isStarted() || mConfirmCloseAnimator.isRunning())) {
                // wait till finish
            } else {
                mConfirmCloseAnimator = new AnimatorSet();
                mConfirmCloseAnimator.playTogether(
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "alpha", 1, 0),
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "translationY", -viewHolder.mView.getHeight() / 2),
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "scaleX", 0.75f),
                        ObjectAnimator.ofFloat(viewHolder.mConfirmButton, "scaleY", 0.75f)

                );
                mConfirmCloseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewHolder.mConfirmButton.setVisibility(View.GONE);
                    }
                });
                mConfirmCloseAnimator.setDuration(300);
                mConfirmCloseAnimator.start();
            }
        }
    }

    /**
     * Wraps one overlay animation in an AnimatorSet with an accelerating interpolator: a 600 ms
     * circular reveal from LOLLIPOP on, else a 400 ms scale and fade. The confirm button goes GONE
     * as it starts, so a second tap cannot start it again, and the caller's listener runs when it
     * ends.
     */
    protected void animateValueInputValid(final ViewHolder viewHolder, final AnimatorListenerAdapter animationEndListener) {

        Animator animator;
        AnimatorSet animatorSet = new AnimatorSet();

        // createCircularReveal exists only from LOLLIPOP, hence this check and the @TargetApi on
        // animateReveal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = animateReveal(viewHolder);
            animator.setDuration(600);
        } else {
            animator = animateLegacy(viewHolder);
            animator.setDuration(400);
        }
        animatorSet.playSequentially(animator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationEndListener.onAnimationEnd(animation);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.mConfirmButton.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Animator animateReveal(final ViewHolder viewHolder) {
        int cx = (viewHolder.mConfirmButton.getLeft() + viewHolder.mConfirmButton.getRight())/2 - (int)viewHolder.mView.getTranslationX();
        int cy = (viewHolder.mConfirmButton.getTop() + viewHolder.mConfirmButton.getBottom())/2;

        int finalRadius = Math.max(viewHolder.mOverlay.getWidth(), viewHolder.mOverlay.getHeight());
        Animator animation = ViewAnimationUtils.createCircularReveal(viewHolder.mOverlay, cx, cy, 0, finalRadius);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay turns visible only as the reveal starts, so it does not show at full
                // size beforehand.
                viewHolder.mOverlay.setVisibility(View.VISIBLE);
            }
        });

        return animation;
    }
    /**
     * Pre-LOLLIPOP path: scales the overlay from 0.1 to 1 and fades it in, pivoting on the middle
     * of its right edge, the confirm button's side in left-to-right layouts.
     */
    private Animator animateLegacy( final ViewHolder viewHolder) {

        viewHolder.mOverlay.setPivotX(viewHolder.mOverlay.getWidth());
        viewHolder.mOverlay.setPivotY(viewHolder.mOverlay.getHeight()/2);
        viewHolder.mOverlay.setAlpha(0);
        viewHolder.mOverlay.setScaleX(0.1f);
        viewHolder.mOverlay.setScaleY(0.1f);

        AnimatorSet animation = new AnimatorSet();

        animation.playTogether(
                ObjectAnimator.ofFloat(viewHolder.mOverlay, "scaleX", 1),
                ObjectAnimator.ofFloat(viewHolder.mOverlay, "scaleY", 1),
                ObjectAnimator.ofFloat(viewHolder.mOverlay, "alpha", 1)
        );
        animation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.mOverlay.setVisibility(View.VISIBLE);
            }
        });

        return animation;
    }
    /**
     * Keeps the views built in onCreateViewHolder so binding and animations reach them directly;
     * the root frame goes to the Block.ViewHolder constructor.
     */
    class ViewHolder extends Block.ViewHolder {

        private CurrencyInputTextView mSumEditText;
        private TextView mSelectedTextView;
        private CircleImageView mSelectedCircleImageView;
        private final ImageView mSelectedImageView;
        protected View mConfirmButton;
        private final View mCancelButton;
        private final View mOverlay;

        public ViewHolder(FrameLayout frameLayout, FrameLayout cancelLayout, FrameLayout overlay, CircleImageView selectedCircleImageView, ImageView selectedImageView, TextView textView, CurrencyInputTextView currencyInputTextView, View confirmImageView) {
            super(frameLayout);
            mSumEditText = currencyInputTextView;
            mSelectedTextView = textView;
            mSelectedCircleImageView = selectedCircleImageView;
            mSelectedImageView = selectedImageView;
            mConfirmButton = confirmImageView;
            mCancelButton = cancelLayout;
            mOverlay = overlay;
        }
    }
}
