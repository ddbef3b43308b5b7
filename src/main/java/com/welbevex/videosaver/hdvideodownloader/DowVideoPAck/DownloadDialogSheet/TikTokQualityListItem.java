package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet;

import android.view.View;

/**
 * Click on a row of TikTokQualityListAdapter: hands the row's position and title to the adapter.
 */
public class TikTokQualityListItem implements View.OnClickListener {
    private final TikTokQualityListAdapter adapter;
    private final int position;
    private final String title;

    public TikTokQualityListItem(TikTokQualityListAdapter adapter, int position, String title) {
        this.adapter = adapter;
        this.position = position;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(position, title, v);
    }
}
