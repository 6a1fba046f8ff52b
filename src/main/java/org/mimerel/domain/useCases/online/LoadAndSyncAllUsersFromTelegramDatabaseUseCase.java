/*
 * Runs the helper's user load inside an observable. Each subscription calls
 * loadAllGemUsersFromDatabase on the subscribing thread, then emits a single null and completes.
 * The app user id and force flag are read at that moment, so the setters must be called before
 * subscribing, and each new subscription repeats the load.
 */
package org.mimerel.domain.useCases.online;

import android.content.Context;

import org.mimerel.ITelegramHelper;

import rx.Observable;
import rx.Subscriber;

/**
 * Loads users from telegram and synchronizes them with the gems user database.
 */
public class LoadAndSyncAllUsersFromTelegramDatabaseUseCase extends UseCase<Void> {

    private final Context mContext;
    private final ITelegramHelper mTelegramHelper;
    private boolean mForce;
    private int mAppUserId;

    public LoadAndSyncAllUsersFromTelegramDatabaseUseCase(Context context, ITelegramHelper telegramHelper) {
        // Keeps the application context so the use case holds no reference to a shorter-lived
        // context such as an activity.
        mContext = context.getApplicationContext();
        mTelegramHelper = telegramHelper;
    }

    @Override
    protected Observable<Void> buildUseCaseObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                mTelegramHelper.loadAllGemUsersFromDatabase(mContext, mAppUserId, mForce);
                // Void carries no value, so the null item only signals that loading finished.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    public LoadAndSyncAllUsersFromTelegramDatabaseUseCase setForce(boolean force) {
        mForce = force;
        return this;
    }

    public LoadAndSyncAllUsersFromTelegramDatabaseUseCase setAppUserId(int appUserId) {
        mAppUserId = appUserId;
        return this;
    }
}
