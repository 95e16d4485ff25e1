/*
 * Reads and writes typed values in private SharedPreferences files, with one method per value
 * type, through a lazily created shared instance. Every method takes a Context and a file name. A
 * null name falls back to one fixed default file, except in remove, which passes the name to
 * getSharedPreferences as given. Writes go through commit, so they finish on the calling thread
 * and report whether they were saved. Reads return the caller's default when the key is absent.
 */
package com.telraria.app.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    /**
     * Created on the first getInstance call; the class holds no other state, so every caller
     * shares the same behaviour.
     */
    private static SharedPreferenceUtil instance = null;

    /**
     * The file used whenever a caller passes null as the file name; values written with a null
     * name are read back by passing null again.
     */
    private static final String sharedPreferenceFileName = "_default_file_file_name";

    public static SharedPreferenceUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceUtil();
        }
        return instance;
    }

    public boolean putString(Context context, String cookie_name, String key, String value) {
        if (cookie_name == null) {
            cookie_name = sharedPreferenceFileName;
        }
        SharedPreferences pre = context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE);
        // commit returns true only after the value has been written to storage, so the boolean
        // tells the caller whether the save succeeded; the same holds for the other put methods.
        return pre.edit().putString(key, value).commit();
    }

    public boolean putBoolean(Context context, String cookie_name, String key, boolean value) {
        if (cookie_name == null) {
            cookie_name = sharedPreferenceFileName;
        }
        SharedPreferences pre = context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE);
        return pre.edit().putBoolean(key, value).commit();
    }

    public boolean putFloat(Context context, String cookie_name, String key, float value) {
        if (cookie_name == null) {

            cookie_name = sharedPreferenceFileName;
        }
        SharedPreferences pre = context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE);
        return pre.edit().putFloat(key, value).commit();
    }

    public boolean putLong(Context context, String cookie_name, String key, long value) {
        if (cookie_name == null) {
            cookie_name = sharedPreferenceFileName;
        }

        SharedPreferences pre = context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE);
        return pre.edit().putLong(key, value).commit();
    }

    public boolean putInt(Context context, String cookie_name, String key, int value) {
        if (cookie_name == null) {
            cookie_name = sharedPreferenceFileName;
        }
        SharedPreferences pre = context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE);
        return pre.edit().putInt(key, value).commit();
    }

    /**
     * If the key was stored with a different type than the getter asks for, SharedPreferences
     * throws ClassCastException instead of returning defValue; this applies to every getter here.
     */
    public String getString(Context context, String cookie_name, String key, String defValue) {
        return context.getSharedPreferences(cookie_name == null ? sharedPreferenceFileName
                : cookie_name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public boolean getBoolean(Context context, String cookie_name, String key, boolean defValue) {
        return context.getSharedPreferences(cookie_name == null ? sharedPreferenceFileName
                : cookie_name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public float getFloat(Context context, String cookie_name, String key, float defValue) {
        return context.getSharedPreferences(cookie_name == null ? sharedPreferenceFileName
                : cookie_name, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public int getInt(Context context, String cookie_name, String key, int defValue) {
        return context.getSharedPreferences(cookie_name == null ? sharedPreferenceFileName
                : cookie_name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public long getLong(Context context, String cookie_name, String key, long defValue) {
        return context.getSharedPreferences(cookie_name == null ? sharedPreferenceFileName
                : cookie_name, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public boolean isExists(Context context, String cookie_name, String key) {
        cookie_name = cookie_name == null ? sharedPreferenceFileName : cookie_name;
        // True when the key holds any value, whatever its type.
        return context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE).contains(key);
    }

    public void clear(Context context, String cookie_name) {
        cookie_name = cookie_name == null ? sharedPreferenceFileName : cookie_name;
        // Removes every key in the named file, not only keys this class wrote; the commit result
        // is discarded.
        context.getSharedPreferences(cookie_name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void remove(Context context, String cookie_name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(cookie_name,
                Context.MODE_PRIVATE);
        // The commit result is discarded, so callers cannot tell whether the removal was saved.
        preferences.edit().remove(key).commit();
    }
}
