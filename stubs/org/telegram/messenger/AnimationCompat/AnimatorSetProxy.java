// Stand-in for the host messenger app: a set of animators playing together, over android.animation.
package org.telegram.messenger.AnimationCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public class AnimatorSetProxy {

    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    /** Each item is an ObjectAnimatorProxy or an android.animation.Animator. */
    public void playTogether(Object... items) {
        Animator[] animators = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i] instanceof ObjectAnimatorProxy ? ((ObjectAnimatorProxy) items[i]).mAnimator : (Animator) items[i];
        }
        mAnimatorSet.playTogether(animators);
    }

    public AnimatorSetProxy setDuration(long duration) {
        mAnimatorSet.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
    }

    public void addListener(AnimatorListenerAdapterProxy listener) {
        mAnimatorSet.addListener(listener.mListener);
    }

    public void start() {
        mAnimatorSet.start();
    }
}
