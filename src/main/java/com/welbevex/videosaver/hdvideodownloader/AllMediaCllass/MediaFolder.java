package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of videos under one folder name. Two groups are equal when they have the same name, so
 * Folders.classifyAsFolders finds a group with a name-only dummy.
 */
public class MediaFolder implements Serializable {
    private String videoFolderName;
    private ArrayList<Model_Video> videoList;
    private int noOfVideos;

    public MediaFolder(String videoFolderName, ArrayList<Model_Video> videoList, long date) {
        this.videoFolderName = videoFolderName;
        this.videoList = videoList;
        if (videoList != null) {
            noOfVideos = videoList.size();
        }
    }

    public String getVideoFolderName() {
        return videoFolderName;
    }

    public ArrayList<Model_Video> getVideoList() {
        return videoList;
    }

    public int getNoOfVideos() {
        return noOfVideos;
    }

    /**
     * Recounts the videos after one was added to the list.
     */
    public void setNoOfVideos() {
        noOfVideos = videoList.size();
    }

    /**
     * "1 Video", "3 Videos"; inBrackets gives "(3 Videos)".
     */
    public String getNoOfVideosTxt(boolean inBrackets) {
        String txt = noOfVideos + (noOfVideos == 1 ? " Video" : " Videos");
        return inBrackets ? "(" + txt + ")" : txt;
    }

    /**
     * The folder path of the group, taken from its first video, e.g.
     * "/storage/emulated/0/Movies/Clips".
     */
    public String getParent() {
        return videoList.get(0).getStr_fpath();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFolder)) {
            return false;
        }
        return videoFolderName.equals(((MediaFolder) o).videoFolderName);
    }

    @Override
    public int hashCode() {
        return videoFolderName.hashCode();
    }
}
