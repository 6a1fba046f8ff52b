package org.mimerel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Date;
import java.util.Set;

/**
 * this class uses for managing commons works with SharedPreferences
 */
public class SharedPrefUtil {

    /**
     * get SharedPreferences class by given name
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @return SharedPreferences class
     */
    public static SharedPreferences getSharedPreferences(Context context, String sharedPreferencesName) {
        return context.getSharedPreferences(sharedPreferencesName, 0);
    }


    /**
     * readString from SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param defaultValue          value to return if any value not saved prior to given name
     * @return saved value or defaultValue
     */
    public static String readString(Context context, String sharedPreferencesName, String referenceName, String defaultValue) {

        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(referenceName, defaultValue);
        }
        return defaultValue;
    }

    /**
     * readInt from SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param defaultValue          value to return if any value not saved prior to given name
     * @return saved value or defaultValue
     */
    public static int readInt(Context context, String sharedPreferencesName, String referenceName, int defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        return sharedPreferences.getInt(referenceName, defaultValue);
    }

    /**
     * readLong from SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param defaultValue          value to return if any value not saved prior to given name
     * @return saved value or defaultValue
     */
    public static long readLong(Context context, String sharedPreferencesName, String referenceName, long defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        return sharedPreferences.getLong(referenceName, defaultValue);
    }

    /**
     * readBoolean from SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param defaultValue          value to return if any value not saved prior to given name
     * @return saved value or defaultValue
     */
    public static Boolean readBoolean(Context context, String sharedPreferencesName, String referenceName, boolean defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        if (sharedPreferences == null)
            return defaultValue;
        return sharedPreferences.getBoolean(referenceName, defaultValue);
    }

    /**
     * saveString to SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param value                 string value to save
     */
    public static void saveString(Context context, String sharedPreferencesName, String referenceName, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(referenceName, value);
        editor.apply();
    }

    public static void saveStringSet(Context context, String sharedPreferencesName, String referenceName, Set<String> value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(referenceName, value);
        editor.apply();
    }

    /**
     * saveBoolean to SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param value                 value must boolean
     */
    public static void saveBoolean(Context context, String sharedPreferencesName, String referenceName, boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(referenceName, value);
        editor.apply();
    }

    /**
     * saveInt to SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param value                 value must int
     */
    public static void saveInt(Context context, String sharedPreferencesName, String referenceName, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(referenceName, value);
        editor.apply();
    }

    /**
     * saveLong to SharedPreferences
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param value                 value must long
     */
    public static void saveLong(Context context, String sharedPreferencesName, String referenceName, long value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(referenceName, value);
        editor.apply();
    }

    /**
     * removes value from given SharedPreferences.
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name to remove
     */
    public static void remove(Context context, String sharedPreferencesName, String referenceName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(referenceName);
        editor.apply();
    }


    /**
     * checks value is exist in SharedPreferences or not
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @return boolean state
     */
    public static boolean has(Context context, String sharedPreferencesName, String referenceName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        return sharedPreferences.contains(referenceName);
    }

    /**
     * save an object to SharedPreferences as json string
     *
     * @param sharedPreferencesName name of SharedPreferences
     * @param referenceName         reference name which value saved with
     * @param value                 object to save as json
     */
    public static void saveSerialaizble(Context context, String sharedPreferencesName, String referenceName, Object value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(referenceName, new Gson().toJson(value));
        editor.apply();
    }

    /**
     * read an object which saved using saveSerialaizble from SharedPreferences as json string
     *
     * @param defaultValue          instance to return if not found
     * @param clz                   class type to deserialize to
     * @param <T>                   deserialized type
     * @return deserialized instance or defaultValue if not found
     */
    public static <T> T readSerialaizble(Context context, String sharedPreferencesName, String referenceName, T defaultValue, Class<T> clz) {
        String json = readString(context, sharedPreferencesName, referenceName, "");
        if (!json.equals("")) {
            return new Gson().fromJson(json, clz);
        }
        return defaultValue;
    }

    /**
     * saves a date in SharedPreferences with given name
     *
     * @param date                  date to save
     */
    public static void saveDate(Context context, String sharedPreferencesName, String referenceName, Date date) {
        saveLong(context, sharedPreferencesName, referenceName, date.getTime());

    }

    /**
     * reads a date from SharedPreferences
     *
     * @return read date or current date
     */
    public static Date readDate(Context context, String sharedPreferencesName, String referenceName) {
        long longValue = readLong(context, sharedPreferencesName, referenceName, new Date().getTime());
        return new Date(longValue);
    }

    /**
     * read a date from shared prefrences. returns default value if not existed
     */
    public static Date readDate(Context context, String sharedPreferencesName, String referenceName, Date defaultValue) {
        long longValue = readLong(context, sharedPreferencesName, referenceName, -1);
        if (longValue != -1) {
            return new Date(longValue);
        }
        return defaultValue;
    }

    /**
     * returns saved date or defaultValue if not Exist
     */
    public static Date readDateWithDefaultValue(Context context, String sharedPreferencesName, String referenceName, Date defaultValue) {
        if (has(context, sharedPreferencesName, referenceName)) {
            return readDate(context, sharedPreferencesName, referenceName);
        }
        return defaultValue;
    }

    public static Set<String> readStringSet(Context context, String sharedPreferencesName, String referenceName, Set<String> defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreferencesName);
        if (sharedPreferences != null) {
            return sharedPreferences.getStringSet(referenceName, defaultValue);
        }
        return defaultValue;
    }

    public static void saveDouble(Context context , String sharedPreference , String referenceName , double value){
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreference);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(referenceName, Double.toString(value));
        editor.apply();
    }


    public static double readDouble(Context context , String sharedPreference , String referenceName, double defaultValue){
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedPreference);
        String value = sharedPreferences.getString(referenceName, null);
        return value != null ? Double.parseDouble(value) : defaultValue;
    }

    /**
     * Removes all values of given SharedPreferences
     */
   public static void remove(Context context ,String SharedPreferencesName) {

        context.getSharedPreferences(SharedPreferencesName, 0).edit().clear().commit();
    }

}
