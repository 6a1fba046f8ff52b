// Stand-in for the host messenger app: a property animator, wrapping an android.animation.ObjectAnimator.
package org.telegram.messenger.AnimationCompat;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

public class ObjectAnimatorProxy {

    final ObjectAnimator mAnimator;

    private ObjectAnimatorProxy(ObjectAnimator animator) {
        mAnimator = animator;
    }

    public static ObjectAnimatorProxy ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimatorProxy(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public static ObjectAnimatorProxy ofFloatProxy(Object target, String propertyName, float... values) {
        return ofFloat(target, propertyName, values);
    }

    public ObjectAnimatorProxy setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void start() {
        mAnimator.start();
    }
}
