package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadDialogSheet;

import android.view.View;

/**
 * Click on a row of QualityListAdapter: hands the row's position and title to the adapter.
 */
public class QualityListItem implements View.OnClickListener {
    private final QualityListAdapter adapter;
    private final int position;
    private final String title;

    public QualityListItem(QualityListAdapter adapter, int position, String title) {
        this.adapter = adapter;
        this.position = position;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(position, title, v);
    }
}
