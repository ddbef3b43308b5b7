package com.welbevex.videosaver.hdvideodownloader.DataHideMAinn;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;

import java.util.ArrayList;

/**
 * Receives the hidden videos list once SortingHideVideoDialogue has sorted it.
 */
public interface SortingHideVideoCallBack {
    void Sorting(ArrayList<Model_Video> list);
}
