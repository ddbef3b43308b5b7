package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService;

/**
 * One Dailymotion stream: its MIME type, URL and the video's title.
 */
public class Video {
    private String type;
    private String url;
    private String title;

    public Video(String type, String url, String title) {
        this.type = type;
        this.url = url;
        this.title = title;
    }
}
