/*
 * Adapts RxJava streams for the app: a transformer puts subscription work on the IO scheduler and
 * delivery on the main thread. Two error adapters turn any Throwable into an InternalError,
 * keeping an ApiException's error code when there is one.
 */
package org.mimerel.util;

import android.text.TextUtils;

import org.mimerel.data.net.ApiConectivityExcetpion;
import org.mimerel.data.net.ApiException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RxJavaUtil {
	
	
	/**
	 * Meant for compose(): the source is subscribed on Schedulers.io() and its events are observed
	 * on the Android main thread.
	 */
	public static <T> Observable.Transformer<T, T> applySchedulers(){
		
		return new Observable.Transformer<T, T>() {
			
			@Override
			public Observable<T> call(final Observable<T> observable) {				
				return observable.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread());
			}
		};		
	}
	
	public static InternalError createInternalError(Throwable e){
		InternalError internalError;
		if(e instanceof ApiException){
			final String errorCode = ((ApiException)e).getErrorCode();
			internalError = new InternalError(errorCode, e);
		}else{
			
			internalError = new InternalError(e);
		}
		
		return internalError;
	}
	
	
	public static class InternalError{
		
		Throwable mException;
		
		String mInternalErrorCode;

		public InternalError(Throwable e) {
			mException = e;
		}
		
		public InternalError(String internalErrorCode, Throwable e){
			this(e);
			mInternalErrorCode = internalErrorCode;
		}
		
		
		/**
		 * Prefers the API error code; when that is null or empty, it falls back to the throwable's
		 * localized message, which may itself be null.
		 */
		public String getReadableText(){
			String text;
			if(TextUtils.isEmpty(mInternalErrorCode)){
				text = mException.getLocalizedMessage();
			}else{
				text = mInternalErrorCode;
			}
			
			return text;
		}
		
		public Throwable getThrowable(){
			return mException;
		}
		
		public void logException(String TAG){
			Logger.logException(TAG, mException);
		}
		
		/**
		 * True only when the wrapped throwable is an ApiConectivityExcetpion.
		 */
		public boolean isNetworkConnectivityException(){
			return mException instanceof ApiConectivityExcetpion;
		}
	
	}
	
	/**
	 * Fits the error Action1 slot of subscribe and converts the throwable before calling onError.
	 */
	public static abstract class OnError implements Action1<Throwable>{

		@Override
		public void call(Throwable throwable) {
			onError(createInternalError(throwable));
		}
		
		abstract public void onError(InternalError error);
	}
	
	/**
	 * onError(Throwable) is final, so subclasses handle failures only through the InternalError
	 * overload.
	 */
	public static abstract class RetroSubscriber<T> extends Subscriber<T>{
		
		
		@Override
		public final void onError(Throwable e) {
			onError(createInternalError(e));			
		}
		
		
		public abstract void onError(InternalError error);
	}
}
