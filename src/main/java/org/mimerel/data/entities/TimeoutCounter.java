/*
 * Wraps an Android CountDownTimer and tells a callback whether a timeout ran out or was cancelled.
 * The duration defaults to five seconds and the tick interval to one second, and ticks do nothing.
 */
package org.mimerel.data.entities;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class TimeoutCounter {

	private long mDuration;
	private long mTickInterval;

	private CountDownTimer mCountDownTimer;
	private TimeoutCounterCallback mCallback;

	public TimeoutCounter() {
		this(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(1));
	}

	public TimeoutCounter(long durationMillis) {
		this(durationMillis, TimeUnit.SECONDS.toMillis(1));
	}

	public TimeoutCounter(long durationMillis, long tickIntervalMillis) {
		this.mDuration = durationMillis;
		this.mTickInterval = tickIntervalMillis;
	}

	public TimeoutCounter setCallback(TimeoutCounterCallback callback) {
		this.mCallback = callback;

		return this;
	}

	public void start() {
		// Each call builds and starts a new timer, and cancel() reaches only the latest one.
		mCountDownTimer = new CountDownTimer(mDuration, mTickInterval) {

			@Override public void onTick(long l) {

			}

			@Override public void onFinish() {
				if (mCallback != null) {
					mCallback.onExpired();
				}
			}
		}.start();
	}

	public void cancel() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		// onCanceled fires even if start() was never called, since it depends only on a callback
		// being set.
		if (mCallback != null) {
			mCallback.onCanceled();
		}
	}

	public interface TimeoutCounterCallback {
		void onExpired();

		void onCanceled();
	}
}
