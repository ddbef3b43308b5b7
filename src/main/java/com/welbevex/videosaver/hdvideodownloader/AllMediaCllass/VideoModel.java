/*
 * Mutable holder for one found media item. Only url and size can be read back; the type, title and
 * quality setters store values this class never returns.
 */
package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

/**
 * One downloadable media item found by the Twitter and Pinterest downloaders.
 */
public class VideoModel {
    private String url;
    private String type;
    private String title;
    /**
     * Text as given, not a number.
     */
    private String size;
    private String quality;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
