/*
 * Keeps an ever-growing list of Data objects and pushes each new one to callbacks registered under
 * the simple name of its class. An observer added with addObserver is given the most recent stored
 * Data of exactly that class straight away, then every later add of that class. It also holds the
 * currency and the minimum and maximum transaction values, copied from settings at construction;
 * only the currency can be changed afterwards.
 */
package org.galrotor.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galrotor.Currency;
import org.galrotor.PayKeyImpl;
import org.galrotor.entities.Data;

public class DataCollector {

    private List<Data> mDataList = new ArrayList<>();
    private Map<String, List<Callback>> mMap = new HashMap<>();
    private Currency mCurrency;
    private BigDecimal mMinTransactionValue;
    private BigDecimal mMaxTransactionValue;

    public DataCollector(PayKeyImpl.Settings settings) {
        mCurrency = settings.getCurrency();
        mMinTransactionValue = settings.getMinTransactionValue();
        mMaxTransactionValue = settings.getMaxTransactionValue();
    }

    public void addObserver(Class<?> clz, Callback callback) {
        // Callbacks are keyed by simple class name and the list allows duplicates, so registering
        // the same callback twice makes it fire twice per add.
        List<Callback> callbacks = mMap.get(clz.getSimpleName());
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
        mMap.put(clz.getSimpleName(), callbacks);

        Data data = getDataByClass(clz);
        if (data != null)
            callback.onData(data);

    }

    public void removeObserver(Class<?> clz, Callback callback) {
        List<Callback> callbacks = mMap.get(clz.getSimpleName());
        if (callbacks != null) {
            // List.remove drops only the first matching occurrence, and a key whose list becomes
            // empty stays in the map.
            callbacks.remove(callback);
        }
    }

    public void setCurrency(Currency currency) {
        this.mCurrency = currency;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public void add(Data data) {
        if (data != null) {
            // Null is ignored; the data is stored before callbacks run, so a callback that calls
            // getDataByClass already sees it.
            mDataList.add(data);
            Class clz = data.getClass();
            List<Callback> callbacks = mMap.get(clz.getSimpleName());
            if (callbacks != null) {
                for (Callback callback : callbacks) {
                    callback.onData(data);
                }
            }
        }
    }

    @SuppressWarnings({"ForLoopReplaceableByForEach", "unchecked"})
    public final Data getDataByClass(Class<?> clz) {
        // Scans from the newest entry, so the last added instance of the exact class is returned;
        // subclasses don't match.
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            Data data = mDataList.get(i);
            if (data != null && data.getClass().equals(clz)) {
                return data;
            }
        }
        return null;
    }

    public BigDecimal getMinTransactionValue() {
        return mMinTransactionValue;
    }

    public BigDecimal getMaxTransactionValue() {
        return mMaxTransactionValue;
    }

    public interface Callback {
        void onData(Data data);
    }

}
