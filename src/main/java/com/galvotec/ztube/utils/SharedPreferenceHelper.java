/*
 * Reads and writes typed values in the private "watchspot" preferences file, with one getter and
 * one setter per type. The context-based methods open that file through the context given to the
 * constructor. Reads return the caller's default, or null for strings, when the key is absent.
 * Writes are queued with apply, except in clearChannels, which commits synchronously. The
 * overloads that take a SharedPreferences object skip the context lookup, so only they work on an
 * instance made with the no-argument constructor, where the context is null and every other method
 * throws.
 */
package com.galvotec.ztube.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferenceHelper {
    /**
     * Set only by the one-argument constructor.
     */
    private Context mContext;

    public SharedPreferenceHelper(){

    }

    public SharedPreferenceHelper(Context context) {
        mContext = context;

    }

    public String getStringPreference(String name) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // A missing key gives null, so callers need to test for null as well as for an empty
            // string.
            return sharedPreferences.getString(name, null);
        }
        else {
            return null;
        }
    }

    /**
     * Works on whatever preferences file is passed in, not only "watchspot", and a null file gives
     * null.
     */
    public String getStringPreference(String name, SharedPreferences sharedPreferences) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(name, null);
        }
        else {
            return null;
        }
    }

    public void setStringPreference(String name, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        // A null or empty name is skipped without any error. The float, long, int and boolean
        // setters do not make this check.
        if (sharedPreferences != null && !TextUtils.isEmpty(name)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, value);
            // apply updates the in-memory values at once and writes them to disk in the
            // background, so a read on the same file right afterwards sees the new value.
            editor.apply();
        }
    }

    public void setStringPreference(String name, String value,SharedPreferences sharedPreferences) {
        if (sharedPreferences != null && !TextUtils.isEmpty(name)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, value);
            editor.apply();
        }
    }

    public float getFloatPreference(String name, float defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // If the key holds a value of another type, the platform throws ClassCastException
            // instead of returning the default. The same holds for the other typed getters.
            return sharedPreferences.getFloat(name, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    /**
     * Uses the given file instead of "watchspot", and falls back to defaultValue when that file is
     * null.
     */
    public float getFloatPreference(String name, float defaultValue, SharedPreferences sharedPreferences) {
        if (sharedPreferences != null) {
            return sharedPreferences.getFloat(name, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    public void setFloatPreference(String name, float value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(name, value);
            editor.apply();
        }
    }

    public long getLongPreference(String name, long defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(name, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    public void setLongPreference(String name, long value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(name, value);
            editor.apply();
        }
    }

    /**
     * The stored int comes back unchanged, and defaultValue is returned only when the key is
     * absent.
     */
    public int getIntegerPreference(String name, int defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(name, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    public void setIntegerPreference(String name, int value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(name, value);
            editor.apply();
        }
    }

    public boolean getBooleanPreference(String name, boolean defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(name, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    public void setBooleanPreference(String name, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(name, value);
            editor.apply();
        }
    }

    public void clearPreference(String name) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        // Removes just this key, and a null or empty name leaves the file untouched.
        if (sharedPreferences != null && !TextUtils.isEmpty(name)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(name);
            editor.apply();
        }
    }

    public void clearChannels(String name) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null && !TextUtils.isEmpty(name)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(name);
            // commit writes to disk before returning, unlike apply in the other methods. Its
            // success flag is not passed on to the caller.
            editor.commit();
        }
    }

    /**
     * Removes every key in "watchspot", including keys written anywhere else through that file
     * name.
     */
    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("watchspot", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        }
    }
}
