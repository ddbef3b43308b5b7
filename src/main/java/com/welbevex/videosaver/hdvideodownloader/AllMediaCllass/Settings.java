package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welbevex.videosaver.hdvideodownloader.R;

/**
 * The video player's settings. They live in the default preferences under the keys of
 * xml/pref_setting, so what the settings screen writes is what the player reads. Keys never set
 * read as the defaults of xml/pref_setting: switches off, orientation "0" (auto; "1" portrait,
 * "2" landscape).
 */
public class Settings {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
    }

    private static String key(int id) {
        return MyApp.getContext().getString(id);
    }

    /**
     * Puts every player setting back to its default.
     */
    public static void clear() {
        prefs().edit()
                .remove(key(R.string.switch_pref_resume_video_last_played))
                .remove(key(R.string.switch_pref_hide_control_on_touch))
                .remove(key(R.string.auto_play_next_video))
                .remove(key(R.string.list_pref_video_screen_orientation))
                .apply();
    }

    public static void updateScreenRotation(String rotation) {
        prefs().edit().putString(key(R.string.list_pref_video_screen_orientation), rotation).apply();
    }

    public static String getScreenRotation() {
        return prefs().getString(key(R.string.list_pref_video_screen_orientation), key(R.string.video_screen_orientation_default));
    }

    public static void setResumeVideoLastPlayedPref(boolean resume) {
        prefs().edit().putBoolean(key(R.string.switch_pref_resume_video_last_played), resume).apply();
    }

    public static boolean isResumeVideoLastPlayed() {
        return prefs().getBoolean(key(R.string.switch_pref_resume_video_last_played), false);
    }

    public static void setAutoPlayNextVideo(boolean autoPlay) {
        prefs().edit().putBoolean(key(R.string.auto_play_next_video), autoPlay).apply();
    }

    public static boolean isAutoPlayNextVideo() {
        return prefs().getBoolean(key(R.string.auto_play_next_video), false);
    }

    public static boolean isHideControlOnTouch() {
        return prefs().getBoolean(key(R.string.switch_pref_hide_control_on_touch), false);
    }
}
