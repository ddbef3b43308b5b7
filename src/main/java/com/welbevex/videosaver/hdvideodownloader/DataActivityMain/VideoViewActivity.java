package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Settings;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays a file or a URL with the framework VideoView. Extras: "videoItemurl" (a URL) or
 * "videoItem" (a path) with "videoList" and "posss" (its index there, for playing the next one).
 */
public class VideoViewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    VideoView videoView;
    MediaController mediaController;
    ArrayList<Model_Video> videoList;
    int position;
    String path;
    boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rotation = Settings.getScreenRotation();
        if (rotation.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotation.equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setContentView(R.layout.activity_video_view);
        videoView = findViewById(R.id.video_view);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // VideoView itself toggles the controls on touch; without the setting a touch
                // only shows them.
                if (Settings.isHideControlOnTouch()) {
                    return false;
                }
                mediaController.show();
                return true;
            }
        });
        readExtras(getIntent());
        play();
    }

    protected void readExtras(Intent intent) {
        position = intent.getIntExtra("posss", 0);
        videoList = (ArrayList<Model_Video>) intent.getSerializableExtra("videoList");
        path = intent.getStringExtra("videoItemurl");
        if (path == null) {
            path = intent.getStringExtra("videoItem");
        }
    }

    void play() {
        ended = false;
        videoView.setVideoPath(path);
        if (Settings.isResumeVideoLastPlayed()) {
            videoView.seekTo(positions().getInt(path, 0));
        }
        videoView.start();
    }

    SharedPreferences positions() {
        return getSharedPreferences("video_positions", MODE_PRIVATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ended = true;
        if (!Settings.isAutoPlayNextVideo() || videoList == null || videoList.isEmpty()) {
            return;
        }
        if (getSharedPreferences("PROJECT_NAME", MODE_PRIVATE).getBoolean("shufflevideoplay", false)) {
            position = new Random().nextInt(videoList.size());
        } else if (position + 1 < videoList.size()) {
            position++;
        } else {
            return;
        }
        positions().edit().remove(path).apply();
        path = videoList.get(position).getStr_path();
        play();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // VideoView reopens the file from the start once its surface comes back.
        if (Settings.isResumeVideoLastPlayed()) {
            videoView.seekTo(positions().getInt(path, 0));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Settings.isResumeVideoLastPlayed()) {
            positions().edit().putInt(path, ended ? 0 : videoView.getCurrentPosition()).apply();
        }
        if (!getSharedPreferences("PROJECT_NAME", MODE_PRIVATE).getBoolean("checkbgplayer", false)) {
            videoView.pause();
        }
    }
}
