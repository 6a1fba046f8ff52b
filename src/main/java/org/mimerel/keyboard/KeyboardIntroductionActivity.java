/*
 * Runs a three-page introduction to the keyboard, or skips straight to the setup screen once that
 * screen has been opened before. Each page is an AnimatedViewHolder whose view is inflated up
 * front and kept in mAnimatedViewHolders. PageAdapter hands these same views to the ViewPager by
 * position. Page selection does three things: it moves the indicator, plays that page's one-time
 * animation, and swaps which of the button's two children is visible. The button either advances a
 * page or, on the last page, opens the setup screen. Back shows a reminder dialog and only leaves
 * once that dialog is dismissed.
 */
package org.mimerel.keyboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.ui.dialogs.DialogHelper;
import org.mimerel.util.Analytics;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.R;

public class KeyboardIntroductionActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = KeyboardIntroductionActivity.class.getSimpleName();

    /**
     * Holders are indexed by page position, so their order and count must match
     * PageAdapter.getCount().
     */
    private List<AnimatedViewHolder> mAnimatedViewHolders = new ArrayList<>();
    private ViewPager mViewPager;
    private SlideIndicatorsView mSlidingIndicators;
    private FrameLayout mButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, KeyboardIntroductionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if the keyboard setup activity has been created
        // Redirect to setup if yes
        boolean keyboardSetupHasBeenCreated = SharedPrefUtil.readBoolean(this, "gem-shared", "keyboard-setup-has-been-created", false);
        // KeyboardSetupActivity sets this flag in its onCreate, so after the first visit to setup
        // this screen forwards there and finishes before inflating any layout.
        if (keyboardSetupHasBeenCreated) {
            openKeyboardEnableScreen();
            // Returning here leaves mViewPager null, which onDestroy checks for.
            return;
        }

        setContentView(R.layout.activity_keyboard_promotion);

        // Views are inflated without a parent because the ViewPager attaches them later in
        // instantiateItem.
        mAnimatedViewHolders.add(new SetupInto1ViewHolder(LayoutInflater.from(KeyboardIntroductionActivity.this).inflate(R.layout.promotion_pay_key_intro_1, null)));
        mAnimatedViewHolders.add(new SetupInto2ViewHolder(LayoutInflater.from(KeyboardIntroductionActivity.this).inflate(R.layout.promotion_pay_key_intro_2, null)));
        mAnimatedViewHolders.add(new SetupInto3ViewHolder(LayoutInflater.from(KeyboardIntroductionActivity.this).inflate(R.layout.promotion_pay_key_intro_3, null)));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.addOnPageChangeListener(this);
        mSlidingIndicators = (SlideIndicatorsView) findViewById(R.id.slideIndicator);

        mViewPager.setAdapter(new PageAdapter());

        mButton = (FrameLayout) findViewById(R.id.button1);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page (index 2 of 3) the button finishes the introduction; on any
                // other page it scrolls one page forward with animation.
                if ((mViewPager.getAdapter().getCount() - 1 == mViewPager.getCurrentItem())) {
                    Analytics.track(new BaseEvent("introduction_action").put("type", "continue"));
                    openKeyboardEnableScreen();
                } else {
                    int index = mViewPager.getCurrentItem();
                    mViewPager.setCurrentItem(index + 1, true);
                }
            }
        });
        // Initial state for the first page: child 0 is shown and child 1 is hidden, matching what
        // onPageSelected sets for any non-last page.
        mButton.getChildAt(0).setVisibility(View.VISIBLE);
        mButton.getChildAt(1).setVisibility(View.INVISIBLE);

        Analytics.track(new org.mimerel.analytics.mixpanel.events.BaseEvent("introduction_viewed"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once; the activity only closes when the reminder dialog is
        // dismissed, through the listener below.
        DialogHelper.getInstance().createGeneralBuilder(this)
                .title(org.mimerel.getgems.R.string.KeyboardPromotionReminderDialogTitle)
                .content(org.mimerel.getgems.R.string.KeyboardPromotionReminderDialogContent)
                .positiveText(org.telegram.messenger.R.string.OK)
                .autoDismiss(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Analytics.track(new BaseEvent("introduction_action").put("type", "dismiss"));
                        // Qualified super call so the activity's own onBackPressed, which would
                        // show the dialog again, is bypassed.
                        KeyboardIntroductionActivity.super.onBackPressed();
                    }
                })
                .show();
    }

    private void openKeyboardEnableScreen() {
        Intent intent = KeyboardSetupActivity.newIntent(this);
        startActivity(intent);
        // Finishing removes the introduction from the back stack, so back from setup does not
        // return here.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mSlidingIndicators.setIndex(position);

        // Each holder decides for itself whether to animate; the holders for pages 2 and 3 guard
        // with mAnimated so revisiting a page does not replay it.
        mAnimatedViewHolders.get(position).animate();
        Analytics.track(new BaseEvent("introduction_details_viewed").put("page", position));

        // On the last page child 1 replaces child 0, giving the button its final-step look while
        // the click handler switches to opening setup.
        if (position == mViewPager.getAdapter().getCount() - 1) {
            mButton.getChildAt(1).setVisibility(View.VISIBLE);
            mButton.getChildAt(0).setVisibility(View.INVISIBLE);
        } else {
            mButton.getChildAt(0).setVisibility(View.VISIBLE);
            mButton.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pairs a page's inflated view with an animation that is started when the page becomes
     * selected.
     */
    abstract class AnimatedViewHolder {
        private View mView;

        public AnimatedViewHolder(View v) {
            mView = v;
        }

        View getView() {
            return mView;
        }

        abstract void animate();
    }

    class SetupInto3ViewHolder extends AnimatedViewHolder {
        private final View mImageView;
        private boolean mAnimated;

        public SetupInto3ViewHolder(View v) {
            super(v);

            mImageView = v.findViewById(org.mimerel.getgems.R.id.imageView);
            // Converts 100dp to pixels; at density 2.0 this gives 200, so the image starts 200px
            // above its resting place at half opacity.
            int delta = ((int) (100 * v.getContext().getResources().getDisplayMetrics().density));
            mImageView.setAlpha(0.5f);
            mImageView.setTranslationY(-delta);
        }

        @Override
        public void animate() {
            if (!mAnimated) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(mImageView, "alpha", 1.0f),
                        ObjectAnimator.ofFloat(mImageView, "translationY", 0.0f));
                // Over 700ms the image fades to full opacity and drops to translationY 0, and the
                // overshoot interpolator lets it pass slightly beyond before settling.
                animatorSet.setDuration(700);
                animatorSet.setInterpolator(new OvershootInterpolator());
                animatorSet.start();
                mAnimated = true;
            }
        }
    }

    class SetupInto2ViewHolder extends AnimatedViewHolder {
        private final SocialNetworksView mSocialNetworksView;
        private boolean mAnimated;

        public SetupInto2ViewHolder(View v) {
            super(v);

            mSocialNetworksView = (SocialNetworksView) v.findViewById(R.id.SocialNetworksView);
        }

        @Override
        public void animate() {
            if (!mAnimated) {
                mSocialNetworksView.animateImages();
                mAnimated = true;
            }
        }
    }

    /**
     * The first page has no entrance animation, so animate does nothing.
     */
    class SetupInto1ViewHolder extends AnimatedViewHolder {
        public SetupInto1ViewHolder(View v) {
            super(v);
        }

        @Override
        public void animate() {

        }
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at 3; instantiateItem indexes mAnimatedViewHolders by position, so the list
            // must hold at least this many holders.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AnimatedViewHolder holder = mAnimatedViewHolders.get(position);
            View v = holder.getView();
            // The same view object is reused every time a page is instantiated, so it must have
            // been detached by destroyItem first, since a view cannot be added to a second parent.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }
    }
}
