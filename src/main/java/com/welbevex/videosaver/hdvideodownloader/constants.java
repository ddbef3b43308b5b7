package com.welbevex.videosaver.hdvideodownloader;

/**
 * These are mutable static fields shared app-wide. Any assignment elsewhere replaces these
 * defaults for the rest of the process.
 */
public class constants {
    public static int numberads = 4;


    /**
     * These have no initializer, so they stay null, and is_completed stays false, until assigned.
     */
    public static String inter;
    public static String fbbaner;
    public static String fbinter;
    public static boolean is_completed;


    public static boolean show_onappopen = true;
    public static String admob_inter = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static boolean show_chartboost;
    public static boolean show_chartboost2;
    public static int click_number = 2;
    public static String admob_native = "YOUR_ADMOB_NATIVE_UNIT_ID";
    public static long functionalities = 1699570800000L;
    public static long timead = 1615935600000L;
    public static long time2 = 1667257200000L;
    public static String appopen = "YOUR_ADMOB_APP_OPEN_UNIT_ID";
    public static boolean show_download_inter = true;
    public static int ads_count = 4;
    // TikTok parse API base: tiktok_api + "/api/parse?url=" + link
    public static String tiktok_api = "https://api.m3u8-downloader.com";
    // Twitter API base: guest token activation and TweetResultByRestId
    public static String twitter_api = "https://api.twitter.com";
    // Pinterest pin info base: pinterest_api + "/v3/pidgets/pins/info/?pin_ids=" + id
    public static String pinterest_api = "https://widgets.pinterest.com";
    // Dailymotion player metadata base: dailymotion_api + "/player/metadata/video/" + id
    public static String dailymotion_api = "https://www.dailymotion.com";
    // Vimeo player config base: vimeo_api + "/video/" + id + "/config"
    public static String vimeo_api = "https://player.vimeo.com";
}
