/*
 * Base for named preference groups. Each subclass passes a group name to the constructor and
 * implements save, load and clear using the package-private read and save helpers. Those helpers
 * forward each key to SharedPrefUtil together with that group name. getRxSharedPreferences gives
 * reactive access built on SharedPrefUtil's preferences for the same name.
 */
package org.mimerel.presentation.preferances;

import android.content.Context;

import com.f2prateek.rx.preferences.RxSharedPreferences;

import org.mimerel.GetGemsLib;
import org.mimerel.util.SharedPrefUtil;

public abstract class IPreference {

    /**
     * The group name passed with every key, so subclasses choose their own storage scope through
     * their constructor argument.
     */
    private final String mName;
    private RxSharedPreferences mRxSharedPreferences;

    public IPreference(String name) {
        this.mName = name;
    }

    public abstract void save(Context context);
    public abstract void load(Context context);
    public abstract void clear(Context context);

    boolean readBoolean(Context context, String name, boolean defValue) {
        return SharedPrefUtil.readBoolean(context, mName, name, defValue);
    }

    int readInt(Context context, String name, int defValue) {
        return SharedPrefUtil.readInt(context, mName, name, defValue);
    }

    String readString(Context context, String name, String defValue) {
        return SharedPrefUtil.readString(context, mName, name, defValue);
    }

    void saveBoolean(Context context, String name, boolean value) {
        SharedPrefUtil.saveBoolean(context, mName, name, value);
    }

    void saveString(Context context, String name, String value) {
        SharedPrefUtil.saveString(context, mName, name, value);
    }

    void saveInt(Context context, String name, int value) {
        SharedPrefUtil.saveInt(context, mName, name, value);
    }

    /**
     * Created on the first call and cached after that. It reads the static GetGemsLib.sContext
     * instead of taking a Context argument, so it relies on that field having been set by the time
     * of the first call.
     */
    public RxSharedPreferences getRxSharedPreferences() {
        if (mRxSharedPreferences == null) {
            mRxSharedPreferences = RxSharedPreferences.create(SharedPrefUtil.getSharedPreferences(GetGemsLib.sContext, mName));
        }

        return mRxSharedPreferences;
    }
}
