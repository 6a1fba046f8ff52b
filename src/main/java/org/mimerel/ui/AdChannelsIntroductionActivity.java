/*
 * Shows a three-page swipeable introduction to ad channels and returns RESULT_OK when the user
 * taps the button on the last page. onCreate marks the intro as seen in shared preferences,
 * inflates the three page views once, and hands them to PageAdapter, which adds and removes those
 * same instances as the ViewPager asks. The activity listens to page changes to move the slide
 * indicator, log each viewed page and swap which of the button's two children is visible. The
 * listener is detached in onDestroy.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.keyboard.SlideIndicatorsView;
import org.mimerel.util.Analytics;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.R;

public class AdChannelsIntroductionActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = AdChannelsIntroductionActivity.class.getSimpleName();

    public static Intent newIntent(Context context) {
        return new Intent(context, AdChannelsIntroductionActivity.class);
    }

    private ViewPager mViewPager;
    private SlideIndicatorsView mSlidingIndicators;
    private FrameLayout mButton;
    private List<AnimatedViewHolder> mAnimatedViewHolders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_keyboard_promotion);

        // The seen flag is written as soon as the screen opens, before any page is swiped, so
        // leaving early still counts as seen.
        SharedPrefUtil.saveBoolean(this, "gem-shared", "ad-channel-intro-seen", true);

        // The order of these three views is the page order. PageAdapter.getCount returns a fixed
        // 3, so this list must hold at least three entries, or get(position) fails.
        mAnimatedViewHolders.add(new AnimatedViewHolder(LayoutInflater.from(this).inflate(R.layout.promotion_ad_channel_intro_1, null)));
        mAnimatedViewHolders.add(new AnimatedViewHolder(LayoutInflater.from(this).inflate(R.layout.promotion_ad_channel_intro_2, null)));
        mAnimatedViewHolders.add(new AnimatedViewHolder(LayoutInflater.from(this).inflate(R.layout.promotion_ad_channel_intro_3, null)));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mViewPager.addOnPageChangeListener(this);

        mSlidingIndicators = (SlideIndicatorsView) findViewById(R.id.slideIndicator);
        mViewPager.setAdapter(new PageAdapter());

        mButton = (FrameLayout) findViewById(R.id.button1);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page (index getCount() - 1, which is 2) a tap logs "continue" and
                // finishes with RESULT_OK and no exit animation. On any other page it scrolls
                // smoothly forward one page.
                if (mViewPager.getAdapter().getCount() - 1 == mViewPager.getCurrentItem()) {
                    Analytics.track(new BaseEvent("ad_channel_introduction_action").put("type", "continue"));
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, 0);

                } else {
                    int currentIndex = mViewPager.getCurrentItem();
                    mViewPager.setCurrentItem(currentIndex + 1, true);
                }
            }
        });
        // Sets the button state for page 0 directly; after that, onPageSelected keeps it in step:
        // child 0 is shown on the pages before the last, and child 1 on the last.
        mButton.getChildAt(0).setVisibility(View.VISIBLE);
        mButton.getChildAt(1).setVisibility(View.INVISIBLE);

        TextView finishTextView = (TextView) findViewById(R.id.finishTextView);
        finishTextView.setText(org.mimerel.getgems.R.string.BrowseChannels);

        Analytics.track(new BaseEvent("ad_channel_introduction_viewed"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mSlidingIndicators.setIndex(position);
        Analytics.track(new BaseEvent("ad_channel_introduction_details_viewed").put("page", position));

        // Example: selecting page 2 of 3 shows child 1 and hides child 0, while pages 0 and 1 do
        // the reverse.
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
     * Keeps one inflated page view so the adapter can reuse it instead of inflating it again.
     */
    class AnimatedViewHolder {
        private View mView;

        public AnimatedViewHolder(View view) {
            this.mView = view;
        }

        View getView() {
            return mView;
        }
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return (object == view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The pager gets the same view instance each time. destroyItem removes it from the
            // container, which leaves it free to be added again when the page comes back.
            View view = mAnimatedViewHolders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
