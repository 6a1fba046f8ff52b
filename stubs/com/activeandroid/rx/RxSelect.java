// Stand-in for ActiveAndroid's rx part (com.activeandroid.rx): a Select as an Observable.
package com.activeandroid.rx;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxSelect<T extends Model> {
    private final Class<T> mType;

    private RxSelect(Class<T> type) {
        mType = type;
    }

    public static <T extends Model> RxSelect<T> from(Class<T> type) {
        return new RxSelect<>(type);
    }

    /** Queries on each subscription, emits one list of all rows and completes. */
    public Observable<List<T>> execute() {
        return Observable.create(new Observable.OnSubscribe<List<T>>() {
            @Override
            public void call(Subscriber<? super List<T>> subscriber) {
                List<T> rows = new Select().from(mType).execute();
                subscriber.onNext(rows);
                subscriber.onCompleted();
            }
        });
    }
}
