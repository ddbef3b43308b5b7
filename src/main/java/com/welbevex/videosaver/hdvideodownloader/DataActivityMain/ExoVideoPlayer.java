package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Intent;

/**
 * The same player for a single file, given in extra "videoPath".
 */
public class ExoVideoPlayer extends VideoViewActivity {

    @Override
    protected void readExtras(Intent intent) {
        path = intent.getStringExtra("videoPath");
    }
}
