/*
 * Holds the top-level parse result in settable fields. Only dataList can be read back, and each of
 * its items is one DataListItem for one found video.
 */
package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import java.util.List;

/**
 * The page script's parse result (keys as in its JSON).
 */
public class VideoData {
    private String status;
    private String fromType;
    private String parseType;
    private String fromUrl;
    private String dataSource;
    /**
     * Stored by reference as given; a null list stays null, so callers of getDataList must handle
     * that case.
     */
    private List<DataListItem> dataList;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setParseType(String parseType) {
        this.parseType = parseType;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public List<DataListItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListItem> dataList) {
        this.dataList = dataList;
    }
}
