/*
 * Immutable holder whose five values are fixed in the constructor. Only duration, size and
 * dimension have getters; title and MIME type are kept but not read back here.
 */
package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

/**
 * What the video details dialog shows, read from the file.
 */
public class VideoMetaData {
    private String videoDuration;
    private String title;
    private String mimeType;
    /**
     * Plain text as passed in; nothing here parses or checks it.
     */
    private String videoDimension;
    private String fileSize;

    public VideoMetaData(String videoDuration, String title, String mimeType, String videoDimension, String fileSize) {
        this.videoDuration = videoDuration;
        this.title = title;
        this.mimeType = mimeType;
        this.videoDimension = videoDimension;
        this.fileSize = fileSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getVideoDimension() {
        return videoDimension;
    }
}
