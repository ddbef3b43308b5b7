/*
 * Wraps one private SharedPreferences file for int and boolean values keyed by string. Every
 * instance opens the same file, so they all share the same values.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application SharedPreference class for get and set  option
 */

public class SharedPref {
    SharedPreferences mySharedPref;

    public SharedPref(Context context) {
        mySharedPref = context.getSharedPreferences("filename", Context.MODE_PRIVATE);
    }

    public void SaveInt(String key, int value) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public int LoadInt(String key) {
        int result;
        // A missing key yields 0, the same as a stored 0.
        result = mySharedPref.getInt(key, 0);
        return result;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void SaveBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = mySharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean LoadBoolean(String key) {
        boolean result;
        result = mySharedPref.getBoolean(key, false);
        return result;
    }

    public void clear() {
        // Unlike the saves, apply writes asynchronously.
        mySharedPref.edit().clear().apply();
    }
}
