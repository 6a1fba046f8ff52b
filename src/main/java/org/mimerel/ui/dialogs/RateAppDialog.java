/*
 * Runs a rate-app dialog with five stars, plus the rules for when to offer it. The first star tap
 * fills the stars up to that one, stores the rating and its time, and animates from the star row
 * to a feedback panel. In that panel the action text leads to email support for one to four stars,
 * or to the app store for five. canShow reads the same "gem-shared-app-rate" preferences to decide
 * whether to show the dialog. Each dismissal stores its time and reports whether a rating was
 * given.
 */
package org.mimerel.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mimerel.analytics.mixpanel.events.RateAppActionEvent;
import org.mimerel.analytics.mixpanel.events.RateAppDismissEvent;
import org.mimerel.analytics.mixpanel.events.RateAppRatingSelectEvent;
import org.mimerel.presentation.ui.dialogs.RateAppDialogDelegate;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.R;

public class RateAppDialog extends BaseGemsDialog {

    /**
     * Optional; every call on it is null-checked, so the dialog works without one.
     */
    private RateAppDialogDelegate mDelegate;
    
    private static final String TAG = RateAppDialog.class.getSimpleName();

    /**
     * All these keys live in the "gem-shared-app-rate" preferences, shared by the click handler,
     * canShow and onDialogDismiss.
     */
    private static final String LAST_DISMISS_DATE_KEY = "lastRateDismiss";
    private static final String LAST_SELECTION_KEY = "lastRateSelection";
    private static final String LAST_SELECTION_DATE = "lastSelectionDate";

    private static final String INITIAL_COUNT_KEY = "initialRate";

    /**
     * Filled in order star 1 to star 5, so list position i holds the star for rating i + 1.
     */
    private List<ImageView> mStars = new ArrayList<>();

    private View mFeedbackLayout;
    private TextView mActionTitleTextView;
    private TextView mActionTextView;
    private TextView mButton;

    private View mMessageLayout;
    private View mStarsLayout;

    /**
     * Set on the first rating and never cleared, so later taps change nothing. It also selects the
     * dismissal analytics stage.
     */
    private boolean mRateSelected;

    public RateAppDialog(Context context) {
        super(context, 0, 0);
    }

    @Override
    protected View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gems_rate_app, null);

        mButton = (TextView) view.findViewById(org.mimerel.getgems.R.id.buttonCancel);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View.OnClickListener startClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the five star views get this listener, so the switch maps the tapped view
                // to a rating from 1 to 5.
                int index = 0;
                switch (v.getId()) {
                    case R.id.starIcon1:
                        index = 1;
                        break;
                    case R.id.starIcon2:
                        index = 2;
                        break;
                    case R.id.starIcon3:
                        index = 3;
                        break;
                    case R.id.starIcon4:
                        index = 4;
                        break;
                    case R.id.starIcon5:
                        index = 5;
                        break;
                }

                if (index <= mStars.size() && !mRateSelected) {
                    onRateSelected(index);
                    // Unfilled stars keep their listener; the mRateSelected check stores only the
                    // first choice with its date. canShow reads this date for the 96-day wait.
                    SharedPrefUtil.saveInt(mContext,
                            "gem-shared-app-rate", LAST_SELECTION_KEY, index);
                    SharedPrefUtil.saveLong(mContext,
                            "gem-shared-app-rate", LAST_SELECTION_DATE, new Date().getTime());
                }
            }
        };

        mStars.add((ImageView) view.findViewById(R.id.starIcon1));
        mStars.add((ImageView) view.findViewById(R.id.starIcon2));
        mStars.add((ImageView) view.findViewById(R.id.starIcon3));
        mStars.add((ImageView) view.findViewById(R.id.starIcon4));
        mStars.add((ImageView) view.findViewById(R.id.starIcon5));

        for (ImageView star : mStars) {
            star.setOnClickListener(startClickListener);
        }

        mMessageLayout = view.findViewById(R.id.messageLayout);

        mStarsLayout = view.findViewById(R.id.starsLayout);
        mStarsLayout.setVisibility(View.VISIBLE);

        mFeedbackLayout = view.findViewById(R.id.feedbackLayout);
        mFeedbackLayout.setVisibility(View.VISIBLE);
        // Starts VISIBLE but fully transparent; animateActionChange reveals it by animating alpha,
        // not visibility.
        mFeedbackLayout.setAlpha(0.0f);

        mActionTitleTextView = (TextView) view.findViewById(R.id.actionTitleTextView);
        mActionTextView = (TextView) view.findViewById(org.mimerel.getgems.R.id.actionTextView);

        return view;
    }

    private void onRateSelected(final int index) {
        // Guards against a second rating. Example: index 3 fills list positions 0, 1 and 2, and
        // removes their listeners and backgrounds.
        if (!mRateSelected) {
            Analytics.track(new RateAppRatingSelectEvent().stars(index));
            mRateSelected = true;

            // ==================== Fill selected stars ====================
            for (int i = 0; i < index; ++i) {
                View view = mStars.get(i);
                ((ImageView) view).setImageResource(R.drawable.ic_star_full_yellow);
                view.setOnClickListener(null);
                view.setBackgroundResource(0);
            }

            // ==================== Action Animation ====================
            animateActionChange(index);

            if (mDelegate != null) {
                mDelegate.onRatingSelected(index);
            }
        }
    }

    /**
     * setAction runs first so the panel text is ready before it appears. The panel is pushed down
     * by its own height, then slides to 0 and fades in while the star row slides up by its height.
     * Each offset is taken from the current height of its view.
     */
    private void animateActionChange(final int index) {
        setAction(index);
        mButton.setAlpha(0.0f);

        mMessageLayout.setVisibility(View.INVISIBLE);

        mFeedbackLayout.setTranslationY(mFeedbackLayout.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mStarsLayout, "translationY", -mStarsLayout.getHeight()),
                ObjectAnimator.ofFloat(mFeedbackLayout, "translationY", 0.0f),
                ObjectAnimator.ofFloat(mFeedbackLayout, "alpha", 1.0f)
        );

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // For ratings below five, the close button fades in 1.2 seconds after the slide
                // ends. For five it keeps alpha 0, leaving the action link as the visible choice.
                if (index < 5) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(mButton, "alpha", 1.0f)
                    );
                    set.setStartDelay(1200L);
                    set.start();
                }
            }
        });
        animatorSet.start();
    }

    public RateAppDialog setDelegate(RateAppDialogDelegate delegate) {
        mDelegate = delegate;
        return this;
    }

    /**
     * Below five, the title, action text and button text switch to the improve wording. At five,
     * only the title and action change, and the button keeps its inflated text.
     */
    public void setAction(final int index) {
        if (index < 5) {
            mActionTitleTextView.setText(org.mimerel.getgems.R.string.GemsRateAppDialogImproveTitle);
            mActionTextView.setText(org.mimerel.getgems.R.string.GemsRateAppDialogImproveTitleAction);
            mButton.setText(org.mimerel.getgems.R.string.GemsRateAppDialogImproveTitleCancel);
        } else {
            mActionTitleTextView.setText(org.mimerel.getgems.R.string.GemsRateAppDialogPerfectTitle);
            mActionTextView.setText(org.mimerel.getgems.R.string.GemsRateAppDialogPerfectTitleAction);
        }
        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a delegate, neither the action nor its analytics event happens, but the
                // dialog still dismisses.
                if (mDelegate != null) {
                    final RateAppActionEvent event = new RateAppActionEvent();
                    if (index < 5) {
                        mDelegate.onEmailSupport();
                        event.typeFeedback();
                    } else {
                        mDelegate.onOpenAppStore();
                        event.typeStores();
                    }
                    Analytics.track(event);
                }
                dismiss();
            }
        });
    }
    
    /**
     * Returns false on the first five calls while counting up to five; the count then stops
     * changing. At five, a rating of 5 never shows again. No rating shows if the dialog was never
     * dismissed or was last dismissed at least 3 days ago. A rating of 1 to 4 shows again 96 days
     * after it was chosen; for example, a 3 chosen 100 days ago returns true.
     */
    public boolean canShow() {
        if (SharedPrefUtil.readBoolean(mContext, "gem-shared-app-rate", "force-no-dialog", false)) {
            return false;
        }

        // These log lines only report the stored values; the date defaults here differ from those
        // used in the checks below.
        Logger.info(TAG, "%s = %s", INITIAL_COUNT_KEY, SharedPrefUtil.readLong(mContext, "gem-shared-app-rate", INITIAL_COUNT_KEY, 0));
        Logger.info(TAG, "%s = %s", LAST_SELECTION_KEY, SharedPrefUtil.readInt(mContext, "gem-shared-app-rate", LAST_SELECTION_KEY, 0));
        Logger.info(TAG, "%s = %s", LAST_SELECTION_DATE, SharedPrefUtil.readLong(mContext, "gem-shared-app-rate", LAST_SELECTION_DATE, -1L));
        Logger.info(TAG, "%s = %s", LAST_DISMISS_DATE_KEY, SharedPrefUtil.readLong(mContext, "gem-shared-app-rate", LAST_DISMISS_DATE_KEY, 0));

        long initialCount = SharedPrefUtil.readLong(mContext, "gem-shared-app-rate", INITIAL_COUNT_KEY, 0);
        if (initialCount < 5L) {
            SharedPrefUtil.saveLong(mContext, "gem-shared-app-rate",
                    INITIAL_COUNT_KEY, 1 + initialCount);
        } else if (initialCount == 5L) {
            int rating = SharedPrefUtil.readInt(mContext, "gem-shared-app-rate", LAST_SELECTION_KEY, 0);
            if (rating == 5) {
                return false;
            }

            long now = new Date().getTime();
            // A rating stored without a date reads as time 0, so the 96-day check passes.
            long lastSelectionDate = SharedPrefUtil.readLong(mContext, "gem-shared-app-rate", LAST_SELECTION_DATE, 0);
            
            if (rating == 0) {
                long lastDismissDate = SharedPrefUtil.readLong(mContext, "gem-shared-app-rate", LAST_DISMISS_DATE_KEY, 0);

                return lastDismissDate == 0 || (now - lastDismissDate) >= TimeUnit.DAYS.toMillis(3L);
            } else if ((now - lastSelectionDate) >= TimeUnit.DAYS.toMillis(96L)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    protected void onDialogDismiss() {
        // Every dismissal stamps this time, including after a rating, but canShow reads it only
        // while no rating is stored.
        SharedPrefUtil.saveLong(mContext, "gem-shared-app-rate",
                LAST_DISMISS_DATE_KEY, new Date().getTime());

        Analytics.track(mRateSelected ?
                new RateAppDismissEvent().stageAfterRating() :
                new RateAppDismissEvent().stageBeforeRating());
        
        if (mDelegate != null) {
            mDelegate.onDismiss();
        }
    }

    @Override
    public MaterialDialog show() {
        return super.show();
    }
}
