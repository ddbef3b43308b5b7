package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet;

/**
 * One downloadable stream of a quality list; the sheet reads its size from url.
 */
public class VideoEntityJson {
    public String url;
}
