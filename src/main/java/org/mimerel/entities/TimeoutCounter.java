/*
 * Signals a timeout with an Android CountDownTimer. start creates and runs a timer for the
 * configured duration, and its onFinish reports onExpired to the callback if one is set. cancel
 * stops that timer and reports onCanceled, so start has to run before cancel. Ticks are ignored.
 */
package org.mimerel.entities;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class TimeoutCounter {
    private CountDownTimer mCountDownTimer;

    private long mDuration;
    private long mTickInterval;
    private TimeoutCounterCallback mCallback;

    /**
     * Defaults to a 5000 ms duration with a 1000 ms tick interval.
     */
    public TimeoutCounter() {
        this(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(1));
    }

    public TimeoutCounter(long duration) {
        this(duration, TimeUnit.SECONDS.toMillis(1));
    }

    public TimeoutCounter(long duration, long tickInterval) {
        mDuration = duration;
        mTickInterval = tickInterval;
    }

    /**
     * Returns this for chaining, e.g. new TimeoutCounter().setCallback(cb).start().
     */
    public TimeoutCounter setCallback(TimeoutCounterCallback cb) {
        mCallback = cb;
        return this;
    }

    public void start() {
        mCountDownTimer = new CountDownTimer(mDuration, mTickInterval) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (mCallback != null) {
                    mCallback.onExpired();
                }
            }
        }.start();
    }

    public void cancel() {
        mCountDownTimer.cancel();
        if (mCallback != null) {
            mCallback.onCanceled();
        }
    }

    public interface TimeoutCounterCallback {
        void onExpired();
        void onCanceled();
    }
}
