/*
 * Lays out a promotion card (icon, action text, value text and a check overlay) from a Properties
 * object and animates it between three states. setState is the entry point: it runs a check-in
 * animation into STATE_COMPLETE or a fade-back animation into STATE_STALE, and mCurrentAnimator
 * lets only one of them exist at a time. In animated transitions the state field is written in the
 * same call that notifies the StateListener. PropertyAdapter is a Properties that forwards to the
 * head of a queue and can fade the card over to the next entry.
 */
package org.mimerel.presentation.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.bonus.Bonus;
import org.mimerel.util.Utils;

public class PromotionCardView extends FrameLayout {
    public static final int STATE_STALE = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_IN_PROGRESS = 2;

    // Controls
    private TextView mValueTextView;
    private TextView mActionTextView;
    private ImageView mImageView;
    private ImageView mVImageView;
    private Properties mProperties;
    private StateListener mStateListener;
    /**
     * Non-null from the moment a create*Animator method builds a set until that set ends; while it
     * is set, both creators return null.
     */
    private AnimatorSet mCurrentAnimator;

    /**
     * Only setState changes this, so reset and setProperites leave it as it is.
     */
    private int mCurrentState = STATE_STALE;

    public PromotionCardView(Context context) {
        super(context);
        init();
    }

    public PromotionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromotionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.card_get_gems, this);

        mValueTextView = (TextView) findViewById(R.id.valueTextView);
        mActionTextView = (TextView) findViewById(R.id.actionTextView);
        mImageView = (ImageView) findViewById(R.id.imageView);
        mVImageView = (ImageView) findViewById(R.id.vImageView);

        // Fields are still null during construction, so this always installs a default Properties
        // before the layout is first filled.
        if (mProperties == null) {
            mProperties = new Properties();
        }

        // Start pose of the check overlay: shrunk to 10% and invisible, with the value text fully
        // shown; reset and createCompleteAnimator restore the same pose.
        mVImageView.setScaleX(0.1f);
        mVImageView.setScaleY(0.1f);
        mVImageView.setAlpha(0f);
        mValueTextView.setAlpha(1f);

        setProperites(mProperties);
    }

    private void setProperties(Properties properties) {
        setIcon(properties.getIconId());
        setActionText(properties.getActionText());
        setVisibility(properties.getVisibility());
        mValueTextView.setVisibility(properties.getValueVisibility());
        // A completed card takes the after-click alpha and the Completed string; otherwise it uses
        // the initial alpha and the formatted value.
        this.setAlpha(properties.isCompleted() ? properties.getAlphaAfterClick() : properties.getInitialAlpha());

        if (properties.isCompleted()) {
            setValue(getContext().getString(R.string.Completed));
        } else {
            // This reads mProperties rather than the parameter; setProperites stores the field
            // first, so both are the same object. A value of 0 leaves the text empty instead of
            // showing +0.
            String value = Currency.GEM.format(mProperties.getValue() / CoinWrapper.COIN.getValue());
            setValue(properties.getValue() == 0 ? "" : String.format("+%s Gems", value));
        }

        // The 5dp right padding applies only while the card is not completed.
        mValueTextView.setPadding(0, 0, mProperties.isCompleted() ? 0 : Utils.dp(5f), 0);
    }

    private void setValue(String value) {
        if (mValueTextView != null) {
            // Every value is upper-cased, the Completed string included.
            mValueTextView.setText(value.toUpperCase());
        }
    }

    private void setIcon(int id) {
        if (mImageView != null) {
            mImageView.setImageResource(id);
        }
    }

    private void setActionText(String actionText) {
        if (mActionTextView != null) {
            mActionTextView.setText(actionText);
        }
    }

    /**
     * The field must be stored before setProperties runs, because that method reads mProperties
     * for the value.
     */
    public void setProperites(Properties properites) {
        mProperties = properites;
        setProperties(properites);
    }

    /**
     * Clears the completed flag and puts the overlay back in its start pose, without reapplying
     * text or alpha and without touching mCurrentState.
     */
    public void reset() {
        mProperties.setIsCompleted(false);

        mVImageView.setScaleX(0.1f);
        mVImageView.setScaleY(0.1f);
        mVImageView.setAlpha(0f);
        mValueTextView.setAlpha(1f);
    }

    public AnimatorSet createStaleAnimator() {
        // A returned set must be started, because mCurrentAnimator is cleared only in its
        // onAnimationEnd; an unstarted set would block every later animation.
        if (mCurrentAnimator != null) {
            return null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Shows the value again, fades the overlay out while sliding it down by the value text
        // height, and fades the card to the after-click alpha.
        animatorSet.playTogether(ObjectAnimator.ofFloat(mValueTextView, "alpha", 1f),
                ObjectAnimator.ofFloat(mVImageView, "alpha", 0f),
                ObjectAnimator.ofFloat(mVImageView, "translationY", mValueTextView.getHeight()),
                ObjectAnimator.ofFloat(this, "alpha", mProperties.getAlphaAfterClick()));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A changeable value switches to a centred, unpadded Completed label as the fade
                // starts.
                if (mProperties.needToChangeValue()) {
                    mValueTextView.setGravity(Gravity.CENTER);
                    mValueTextView.setPadding(0, 0, 0, 0);
                    setValue(getContext().getString(R.string.Completed));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Repeatable cards stay uncompleted; other cards are marked completed, which
                // setProperties later renders with the after-click alpha.
                if (!mProperties.isRepeatable()) {
                    mProperties.setIsCompleted(true);
                }

                mCurrentAnimator = null;
            }
        });
        animatorSet.setDuration(300);

        mCurrentAnimator = animatorSet;

        return animatorSet;
    }

    private AnimatorSet createCompleteAnimator() {
        if (mCurrentAnimator != null) {
            return null;
        }

        // Snaps to the start pose, including translationY 0 to undo the slide from an earlier
        // stale animation, so the check-in always starts from the same place.
        mVImageView.setScaleX(0.1f);
        mVImageView.setScaleY(0.1f);
        mVImageView.setAlpha(0f);
        mValueTextView.setAlpha(1f);
        mVImageView.setTranslationY(0);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(ObjectAnimator.ofFloat(mValueTextView, "alpha", 0f));
        set1.setDuration(200);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(mVImageView, "scaleX", 1f),
                ObjectAnimator.ofFloat(mVImageView, "scaleY", 1f),
                ObjectAnimator.ofFloat(mVImageView, "alpha", 1f));
        set2.setInterpolator(new DecelerateInterpolator());
        set2.setDuration(150);

        AnimatorSet animatorSet = new AnimatorSet();
        // Plays the value fade-out and then the decelerating overlay pop-in. setState later sets
        // 300 ms on this set, which AnimatorSet.setDuration applies to each child, replacing the
        // 200 and 150 ms.
        animatorSet.playSequentially(set1, set2);
        // This listener is registered before any that setState adds, so mCurrentAnimator is
        // already null when the state listener runs, and a chained setState can build the next
        // animator.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }
        });

        mCurrentAnimator = animatorSet;

        return animatorSet;
    }

    public void setState(final int newState, boolean animated) {
        if (mCurrentState == newState) {
            return;
        }

        // Without animation the state is written directly and no listener is called.
        if (!animated) {
            mCurrentState = newState;
        } else if (mCurrentState == STATE_STALE && newState == STATE_IN_PROGRESS) {
            if (mStateListener != null) {
                // Here and in the animated branches below, the assignment sits inside the listener
                // call, so without a listener the state does not change.
                mStateListener.onStateChanged(this, mCurrentState = newState);
            }
        } else if (mCurrentState == STATE_STALE && newState == STATE_COMPLETE) {
            // If an animator already exists the request is dropped and the state stays as it was.
            AnimatorSet set = createCompleteAnimator();
            if (set != null) {
                set.setDuration(300);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mStateListener != null) {
                            mStateListener.onStateChanged(PromotionCardView.this,
                                    mCurrentState = newState);
                        }
                    }
                });
                set.start();
            }
        } else if (mCurrentState == STATE_IN_PROGRESS && newState == STATE_COMPLETE) {
            AnimatorSet set = createCompleteAnimator();
            if (set != null) {
                set.setDuration(300);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mStateListener != null) {
                            mStateListener.onStateChanged(PromotionCardView.this,
                                    mCurrentState = newState);
                        }
                    }
                });
                set.start();
            }
        } else if (mCurrentState == STATE_COMPLETE && newState == STATE_STALE) {
            // The fade back to STALE runs only from COMPLETE. From IN_PROGRESS the last branch
            // sets STALE at once, and COMPLETE to IN_PROGRESS matches no branch and is ignored.
            AnimatorSet set = createStaleAnimator();
            if (set != null) {
                set.setDuration(300);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mStateListener != null) {
                            mStateListener.onStateChanged(PromotionCardView.this, mCurrentState = newState);
                        }
                    }
                });
                set.start();
            }
        } else if (newState == STATE_STALE) {
            mCurrentState = newState;
        }
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    public interface StateListener {
        void onStateChanged(View card, int state);
    }

    public Properties getProperties() {
        return mProperties;
    }

    /**
     * Returns the constant's name, or null for a value outside the three states.
     */
    public String getState() {
        switch (mCurrentState) {
            case STATE_STALE:
                return "STATE_STALE";
            case STATE_COMPLETE:
                return "STATE_COMPLETE";
            case STATE_IN_PROGRESS:
                return "STATE_IN_PROGRESS";
            default:
                return null;
        }
    }

    public static class Properties {
        /**
         * Sentinel value tested by isValueCompleted.
         */
        public static final long COMPLETED = -1;

        private OnClickListener mOnClickListener;
        String mActionText = "Action";
        private int mIconId;
        private float mInitialAlpha = 1f;
        private float mAlphaAfterClick = 1f;
        private boolean mIsRepeatable;
        private boolean mIsCompleted;
        private boolean isValueChangeable;
        private long mValue;
        private int mVisibility = VISIBLE;
        private int mValueVisibility = VISIBLE;

        public String getActionText() {
            return mActionText;
        }

        public int getIconId() {
            return mIconId;
        }

        public float getInitialAlpha() {
            return mInitialAlpha;
        }

        public float getAlphaAfterClick() {
            return mAlphaAfterClick;
        }

        public boolean isRepeatable() {
            return mIsRepeatable;
        }

        public long getValue() {
            return mValue;
        }

        public boolean isValueChangeable() {
            return isValueChangeable;
        }

        public final void setOnClickListener(OnClickListener listener) {
            mOnClickListener = listener;
        }

        public void performOnClick(PromotionCardView view) {
            // setOnClickListener must have been called first; the Properties itself is passed so
            // the handler can change it.
            mOnClickListener.onClick(view, this);
        }

        public void setIconId(int id) {
            this.mIconId = id;
        }

        public void setActionText(String actionText) {
            this.mActionText = actionText;
        }

        /**
         * Sets mAlphaAfterClick, the alpha used for completed cards and as the target of the stale
         * animation.
         */
        public void setAlphaAfterReset(float alpha) {
            this.mAlphaAfterClick = alpha;
        }

        /**
         * The stale animator reads this to decide whether to swap in the Completed label.
         */
        boolean needToChangeValue() {
            return this.isValueChangeable;
        }

        public void setIsRepeatable(boolean isRepeatable) {
            this.mIsRepeatable = isRepeatable;
        }

        public void setIsCompleted(boolean isCompleted) {
            this.mIsCompleted = isCompleted;
        }

        public boolean isCompleted() {
            return mIsCompleted;
        }

        public boolean isValueCompleted() {
            return mValue == COMPLETED;
        }

        public void setValue(long value) {
            this.mValue = value;
        }

        public void setIsValueChangeable(boolean isValueChangeable) {
            this.isValueChangeable = isValueChangeable;
        }

        public void setVisibility(int visibility) {
            this.mVisibility = visibility;
        }

        public int getVisibility() {
            return mVisibility;
        }

        public void setValueVisibility(int visibility) {
            mValueVisibility = visibility;
        }

        public int getValueVisibility() {
            return mValueVisibility;
        }

        public interface OnClickListener {
            void onClick(PromotionCardView view, Properties properties);
        }
    }

    public static class BonusProperties extends Properties {
        Bonus mBonus;

        public BonusProperties(Bonus bonus) {
            mBonus = bonus;
        }

        public Bonus getBonus() {
            return mBonus;
        }
    }


    public static class InviteProperties extends Properties {

    }

    /**
     * Presents a queue of Properties as one, with each overridden accessor forwarding to the head.
     * Visibility, value visibility and setOnClickListener are not forwarded and use the adapter's
     * own fields, so click listeners must be set on the queued entries.
     */
    public static class PropertyAdapter extends Properties {
        Queue<Properties> mPropertiesQueue = new LinkedList<>();

        public PropertyAdapter(List<Properties> list) {
            // The list must be non-empty, since getFirst uses element(), which throws
            // NoSuchElementException on an empty queue.
            mPropertiesQueue.addAll(list);
        }

        private Properties getFirst() {
            return mPropertiesQueue.element();
        }

        public boolean hasNext() {
            // True only while more than one entry remains, so guarding next() with it never
            // removes the last entry; three entries allow two advances.
            return mPropertiesQueue.size() > 1;
        }

        public void next() {
            mPropertiesQueue.remove();
        }

        public void animateNext(PromotionCardView view) {
            // Drops the head and fades the card over to the new head in 300 ms. On a one-entry
            // queue this empties it, and getFirst throws.
            next();
            animateReplace(view, getFirst(), 300);
        }

        @Override
        public void setIsValueChangeable(boolean isValueChangeable) {
            getFirst().setIsValueChangeable(isValueChangeable);
        }

        @Override
        public void setIconId(int iconId) {
            getFirst().setIconId(iconId);
        }

        @Override
        public void setActionText(String actionText) {
            getFirst().setActionText(actionText);
        }

        @Override
        public void setAlphaAfterReset(float alpha) {
            getFirst().setAlphaAfterReset(alpha);
        }

        @Override
        boolean needToChangeValue() {
            return getFirst().needToChangeValue();
        }

        @Override
        public void setIsRepeatable(boolean isRepeatable) {
            getFirst().setIsRepeatable(isRepeatable);
        }

        @Override
        public void setIsCompleted(boolean isCompleted) {
            getFirst().setIsCompleted(isCompleted);
        }

        @Override
        public boolean isCompleted() {
            return getFirst().isCompleted();
        }

        @Override
        public boolean isValueCompleted() {
            return getFirst().isValueCompleted();
        }

        @Override
        public void setValue(long value) {
            getFirst().setValue(value);
        }

        @Override
        public String getActionText() {
            return getFirst().getActionText();
        }

        @Override
        public int getIconId() {
            return getFirst().getIconId();
        }

        @Override
        public float getInitialAlpha() {
            return getFirst().getInitialAlpha();
        }

        @Override
        public float getAlphaAfterClick() {
            return getFirst().getAlphaAfterClick();
        }

        @Override
        public boolean isRepeatable() {
            return getFirst().isRepeatable();
        }

        @Override
        public long getValue() {
            return getFirst().getValue();
        }

        @Override
        public boolean isValueChangeable() {
            return getFirst().isValueChangeable();
        }

        @Override
        public void performOnClick(PromotionCardView view) {
            // Uses the head's listener but passes the adapter, so the handler can call hasNext and
            // animateNext on it.
            getFirst().mOnClickListener.onClick(view, this);
        }
    }

    public boolean isCompleted() {
        // Reflects the view state, which can differ from Properties.isCompleted: after the stale
        // animation the state is STALE while a non-repeatable Properties is marked completed.
        return mCurrentState == STATE_COMPLETE;
    }

    /**
     * Fades the card out, then applies the given Properties marked not completed, resets the
     * overlay and fades back to full alpha after 100 ms.
     */
    private static void animateReplace(final PromotionCardView view, final Properties properties, final int duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                properties.setIsCompleted(false);
                // The card's mProperties becomes the queued entry rather than the adapter, while
                // the click listener set by PromotionListView still holds the adapter.
                view.setProperites(properties);
                view.reset();

                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1));
                set.setStartDelay(100);
                set.setDuration(duration);
                set.start();
            }
        });
        set.setDuration(duration);
        set.start();
    }
}
