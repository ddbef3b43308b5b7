/*
 * Holds one parsed video entry as plain fields filled through setters. Only the name, quality and
 * media URL list can be read back; duration, thumbnail, source and referring URLs and the two
 * request headers are stored but never returned by this class.
 */
package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import java.util.List;

/**
 * One video of the page script's parse result (keys as in its "dataList" JSON).
 */
public class DataListItem {
    private String name;
    private int duration;
    private String thumbnailUrl;
    private String sourceUrl;
    private String quality;
    private String fromUrl;
    private String headerReferer;
    private String headerUserAgent;
    /**
     * One video may come with several URLs. The list is stored by reference as given, so a null or
     * empty list reaches callers unchanged.
     */
    private List<String> mediaUrlList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public void setHeaderReferer(String headerReferer) {
        this.headerReferer = headerReferer;
    }

    public void setHeaderUserAgent(String headerUserAgent) {
        this.headerUserAgent = headerUserAgent;
    }

    public List<String> getMediaUrlList() {
        return mediaUrlList;
    }

    public void setMediaUrlList(List<String> mediaUrlList) {
        this.mediaUrlList = mediaUrlList;
    }
}
