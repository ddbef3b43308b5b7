package com.welbevex.videosaver.hdvideodownloader.DataHideMAinn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the "LoginPreferences" file.
 */
public class LoginPreferenceManager {

    public static void SaveStringData(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved.
     */
    public static String GetStringData(Context context, String key) {
        return context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).getString(key, null);
    }
}
