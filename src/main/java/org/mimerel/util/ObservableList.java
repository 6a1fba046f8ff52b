/*
 * Wraps an ArrayList and emits a Type on a publish subject after each mutating call, so
 * subscribers learn what kind of change happened but not which element changed. sort, and any
 * change made through getList, emit nothing.
 */
package org.mimerel.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.telegram.tgnet.TLRPC;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ObservableList<T> {
    enum Type { CLEAR, ADD, ADD_ALL, REMOVE, SORT }

    protected final ArrayList<T> mList;

    /**
     * A PublishSubject delivers only events emitted after subscription, so a late subscriber has
     * to read the list itself.
     */
    protected final PublishSubject<Type> onChangeSubject = PublishSubject.create();

    public ObservableList() {
        mList = new ArrayList<>();
    }

    public void add(T value) {
        mList.add(value);
        onChangeSubject.onNext(Type.ADD);
    }

    public Observable<Type> asObservable() {
        return onChangeSubject;
    }

    public void clear() {
        mList.clear();
        onChangeSubject.onNext(Type.CLEAR);
    }

    /**
     * An out-of-range index throws before anything is emitted.
     */
    public void remove(int index) {
        mList.remove(index);
        onChangeSubject.onNext(Type.REMOVE);
    }

    /**
     * Emits REMOVE even when the element was absent and nothing changed.
     */
    public void remove(T dialog) {
        mList.remove(dialog);
        onChangeSubject.onNext(Type.REMOVE);
    }

    public int size() {
        return mList.size();
    }

    public T get(int index) {
        return mList.get(index);
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public void addAll(Collection<T> values) {
        mList.addAll(values);
        onChangeSubject.onNext(Type.ADD_ALL);
    }

    /**
     * Orders TLRPC.Dialog entries by descending last_message_date: with dates 100 and 200, the 200
     * dialog comes first. A pair that is not two Dialogs compares as equal.
     */
    public void sort() {
        Collections.sort(mList, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                int result = 0;

                if (lhs instanceof TLRPC.Dialog && rhs instanceof TLRPC.Dialog) {
                    TLRPC.Dialog left = (TLRPC.Dialog) lhs;
                    TLRPC.Dialog right = (TLRPC.Dialog) rhs;
                    if (left.last_message_date != right.last_message_date) {
                        result = left.last_message_date < right.last_message_date ? 1 : -1;
                    }
                }

                return result;
            }
        });
    }

    /**
     * Returns the live backing list rather than a copy.
     */
    public ArrayList<T> getList() {
        return mList;
    }
}
