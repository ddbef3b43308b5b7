package com.welbevex.videosaver.hdvideodownloader.MainFileStrAa;

/**
 * File name helpers.
 */
public class FilenameUtilsss {

    /**
     * The text after the last dot of the file name, without the dot: "/a/clip.mp4" gives "mp4".
     * A name without a dot gives "", null gives null.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        if (dot < filename.lastIndexOf('/') + 1) {
            return "";
        }
        return filename.substring(dot + 1);
    }
}
