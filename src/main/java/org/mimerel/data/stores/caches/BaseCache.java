/*
 * Base for the caches: binds one named SharedPreferences file to a context, offers typed read and
 * save helpers that forward to SharedPrefUtil with that file name, and saves ActiveAndroid models
 * one at a time or as a batch in one transaction. Subclasses pass the file name to the constructor
 * and may override clear, which by default removes the whole preference file through
 * SharedPrefUtil. An RxSharedPreferences wrapper over the same file lets subclasses observe stored
 * values.
 */
package org.mimerel.data.stores.caches;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.sqlbrite.BriteDatabase;
import com.f2prateek.rx.preferences.RxSharedPreferences;

import java.util.Date;

import org.mimerel.util.Logger;
import org.mimerel.util.SharedPrefUtil;

public class BaseCache {
    protected final Context mContext;
    private final String mSharedPrefName;
    private final RxSharedPreferences mRxSharedPreferences;

    public BaseCache(Context context, String prefName) {
        mContext = context;
        mSharedPrefName = prefName;

        SharedPreferences preferences = SharedPrefUtil.getSharedPreferences(mContext, mSharedPrefName);
        // Wraps the preferences file named in the constructor; subclasses reach it only through
        // getRxSharedPreferences.
        mRxSharedPreferences = RxSharedPreferences.create(preferences);
    }

    /**
     * @return a rx shared preferences instance for changing observation
     */
    protected final RxSharedPreferences getRxSharedPreferences() {
        return mRxSharedPreferences;
    }

    public <E extends Model>  void store(E object) {
        object.save();
    }

    /**
     * Saves every element inside one database transaction. An element whose save throws is logged
     * with its message and toString and then skipped, so the rest are still saved and the
     * transaction is still marked successful.
     */
    public <E extends Model> void store(Iterable<E> object) {
        BriteDatabase.Transaction transaction = ActiveAndroid.beginTransaction();

        try {
            for (E e : object) {
                try {
                    e.save();
                } catch (Exception ex) {
                    Logger.error(getClass().getSimpleName(), ex.getLocalizedMessage());
                    Logger.error(getClass().getSimpleName(), e.toString());
                }
            }

            ActiveAndroid.setTransactionSuccessful(transaction);
        } finally {
            // Runs even if iteration itself throws; in that case setTransactionSuccessful was
            // never reached, so the transaction ends without being marked successful.
            ActiveAndroid.endTransaction(transaction);
        }

        Logger.debug(getClass().getSimpleName(), "stored");
    }

    public void clear(){
        SharedPrefUtil.remove(mContext, mSharedPrefName);
    }

    public String getString(int id) { return mContext.getString(id); }
    public void saveLong(String name, long l) { SharedPrefUtil.saveLong(mContext, mSharedPrefName, name, l); }
    public void saveInt(String name, int l) { SharedPrefUtil.saveInt(mContext, mSharedPrefName, name, l); }
    public void saveString(String name, String string) { SharedPrefUtil.saveString(mContext, mSharedPrefName, name, string); }
    public String readString(String name, String defaultValue) { return SharedPrefUtil.readString(mContext, mSharedPrefName, name, defaultValue); }
    public Long readLong(String name, Long defaultValue) { return SharedPrefUtil.readLong(mContext, mSharedPrefName, name, defaultValue);}
    public boolean readBoolean(String name, boolean defaultValue) { return SharedPrefUtil.readBoolean(mContext, mSharedPrefName, name, defaultValue);}
    public void saveBoolean(String name, boolean defaultValue) { SharedPrefUtil.saveBoolean(mContext, mSharedPrefName, name, defaultValue);}
    /**
     * Unlike the other helpers, this writes to the preference file named by sharedName rather than
     * this cache's own file.
     */
    public void saveBoolean(String sharedName, String name, boolean defaultValue) { SharedPrefUtil.saveBoolean(mContext, sharedName, name, defaultValue);}
    public Date readDate(String name, Date defaultValue) { return SharedPrefUtil.readDate(mContext, mSharedPrefName, name, defaultValue);}
    public void saveDate(String name, Date date) { SharedPrefUtil.saveDate(mContext, mSharedPrefName, name, date);}
    public int readInt(String name, int defaultValue) { return SharedPrefUtil.readInt(mContext, mSharedPrefName, name, defaultValue); }
    public Context getContext() { return mContext; }
}
