package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

/**
 * One entry of the TikTok parse API's "formats" array (filled by Gson).
 */
public class VideoInfo {
    private String format_note;
    private String url;

    public String getFormatNote() {
        return format_note;
    }

    public String getUrl() {
        return url;
    }
}
