// Stand-in for ActiveAndroid's rx part (com.activeandroid.rx): a Select as an Observable.
package com.activeandroid.rx;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class RxSelect<T extends Model> {
    private final Class<T> mType;

    private RxSelect(Class<T> type) {
        mType = type;
    }

    public static <T extends Model> RxSelect<T> from(Class<T> type) {
        return new RxSelect<>(type);
    }

    /** A live query: emits all rows on subscription, and again each time the table changes. */
    public Observable<List<T>> execute() {
        return ActiveAndroid.changes()
                .filter(new Func1<Class<?>, Boolean>() {
                    @Override
                    public Boolean call(Class<?> type) {
                        return type == mType;
                    }
                })
                .startWith(mType)
                .map(new Func1<Class<?>, List<T>>() {
                    @Override
                    public List<T> call(Class<?> type) {
                        return new Select().from(mType).execute();
                    }
                });
    }
}
