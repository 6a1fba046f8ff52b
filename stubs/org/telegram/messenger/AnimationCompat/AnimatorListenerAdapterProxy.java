// Stand-in for the host messenger app: animation listener over android.animation.
package org.telegram.messenger.AnimationCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimatorListenerAdapterProxy {

    /**
     * Forwards only the end, unlike the host's proxy.
     */
    final AnimatorListenerAdapter mListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            AnimatorListenerAdapterProxy.this.onAnimationEnd(animation);
        }
    };

    public void onAnimationEnd(Object animation) {
    }
}
