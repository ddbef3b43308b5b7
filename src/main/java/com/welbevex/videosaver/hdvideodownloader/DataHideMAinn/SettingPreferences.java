/*
 * Static helpers over two private SharedPreferences files: "ConnectPreferences" holds integer
 * counters under caller-supplied keys, and "MY_PREFS" holds a passcode, a security answer and a
 * question number under fixed keys. Each call looks the file up again, so nothing is cached
 * between calls. The four integer get/save pairs do the same thing, so any getter returns whatever
 * any saver last wrote under the same key.
 */
package com.welbevex.videosaver.hdvideodownloader.DataHideMAinn;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreferences {
    /**
     * Returns 0 when nothing has been saved under the key yet.
     */
    public static int getAllVideos(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);

        return settings.getInt(key, 0);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is on disk.
     */
    public static void saveAllVideos(Context ctx, String key, int videosSavetoPref) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, videosSavetoPref);
        editor.commit();
    }

    public static int getWPStatusDVideos(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);

        return settings.getInt(key, 0);
    }

    public static void saveWPStatusDVideos(Context ctx, String key, int videosSavetoPref) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, videosSavetoPref);
        editor.commit();
    }

    public static int getAllfolder(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);

        return settings.getInt(key, 0);
    }

    public static void saveAllFolder(Context ctx, String key, int folderSave) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, folderSave);
        editor.commit();
    }

    public static int getFolderInAllvideos(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);

        return settings.getInt(key, 0);
    }

    public static void saveFolderInAllvideos(Context ctx, String key, int folderSave) {
        SharedPreferences settings = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, folderSave);
        editor.commit();
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so
     * getpasscode sees the new value immediately.
     */
    public static void savepasscode(Context activity, String auth) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("Passcode", auth);
        editor.apply();
    }

    /**
     * A null result means no passcode has been stored.
     */
    public static String getpasscode(Context activity) {
        SharedPreferences prefs;
        prefs = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        String identity = prefs.getString("Passcode", null);
        return identity;
    }

    public static void savesecurityanswer(Context activity, String auth) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("SecurityAnswer", auth);
        editor.apply();
    }

    /**
     * putInt takes a primitive, so a null num throws NullPointerException on unboxing.
     */
    public static void savesecurityquestionNumber(Context activity, Integer num) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).edit();
        editor.putInt("SecurityQuestionNumber", num);
        editor.apply();

    }

    public static Integer getsecurityquestionNumber(Context activity) {
        SharedPreferences prefs;
        prefs = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        // Defaults to 1 when no question number has been saved.
        Integer identity = prefs.getInt("SecurityQuestionNumber", 1);
        return identity;
    }

    public static String getsecurityanswer(Context activity) {
        SharedPreferences prefs;
        prefs = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        // Null means no answer has been stored yet.
        String identity = prefs.getString("SecurityAnswer", null);
        return identity;
    }
}
