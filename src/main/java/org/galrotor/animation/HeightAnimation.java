package org.galrotor.animation;

import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

public class HeightAnimation {

    private static final int DURATION = 100;
    private final View mView;
    private final int mStartHeight;
    private final int mEndHeight;
    private int mDuration = DURATION;
    private int mCurrentRepeat;
    private int mNumOfRepeat;
    AnimatorListenerAdapter mAnimatorListenerAdapter;

    public HeightAnimation(View view, int startHeight, int endHeight) {
        this.mView = view;
        this.mStartHeight = startHeight;
        this.mEndHeight = endHeight;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * Steps run 20 ms apart and mDuration / 20, at least 1, gives their number, so the default 100 gives 5
     * steps. Each step sets its share of the whole difference in whole pixels, so the last one sets the end height.
     */
    public void animate(Handler handler) {
        mCurrentRepeat = 0;
        mNumOfRepeat = Math.max(1, mDuration / 20);
        final Runnable tick = new Runnable() {

            @Override
            public void run() {
                // Runs for step 0 through mNumOfRepeat, which is mNumOfRepeat + 1 layout updates.
                // Step 0 sets the start height.
                mView.getLayoutParams().height = mStartHeight + (mEndHeight - mStartHeight) * mCurrentRepeat / mNumOfRepeat;
                mView.requestLayout();
                if (mCurrentRepeat != mNumOfRepeat) {
                    mView.postDelayed(this, 20);
                } else {
                    if (mAnimatorListenerAdapter != null) {
                        // Called with a null animator once the last step is applied.
                        mAnimatorListenerAdapter.onAnimationEnd(null);
                    }
                }
                mCurrentRepeat++;
            }
        };
        // Only the first tick goes through this handler. Later ticks are posted on the view
        // itself.
        handler.post(tick);
    }

    public void setAnimatorListenerAdapter(AnimatorListenerAdapter listener) {
        mAnimatorListenerAdapter = listener;
    }
}
