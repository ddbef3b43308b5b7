/*
 * Drives one MediaPlayer: play runs reset, setDataSource and prepareAsync, onPrepared starts
 * playback, and onCompletion moves on to the next list entry. The prepared flag guards the start,
 * pause, seek and position calls that the MediaController makes, since the player can answer them
 * only once prepared and before release. With the resume setting on, onPause saves the playback
 * point per path in "video_positions" and onPrepared seeks back to it. The surface callbacks only
 * attach and detach the picture, so the player outlives its surface.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Settings;
import com.welbevex.videosaver.hdvideodownloader.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays a file or a URL with a MediaPlayer that the screen holds and shows on a SurfaceView, so
 * that with background play on it keeps playing while the screen is stopped. Extras:
 * "videoItemurl" (a URL) or "videoItem" (a path) with "videoList" and "posss" (its index there,
 * for playing the next one).
 */
public class VideoViewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl {

    SurfaceView surfaceView;
    SurfaceHolder holder;
    MediaPlayer player;
    MediaController mediaController;
    ArrayList<Model_Video> videoList;
    /**
     * Index of path in videoList; onCompletion moves it forward.
     */
    int position;
    String path;
    /**
     * Set when a video finishes, so onPause saves 0 for it instead of its end point.
     */
    boolean ended;
    /**
     * True only from onPrepared until the next play or onDestroy.
     */
    boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rotation = Settings.getScreenRotation();
        // "1" asks for portrait, "2" for landscape by sensor, and any other value lets the sensor
        // choose.
        if (rotation.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotation.equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setContentView(R.layout.activity_video_view);
        surfaceView = findViewById(R.id.video_view);
        surfaceView.getHolder().addCallback(this);
        // Listeners are set before the first play, so onPrepared and onCompletion catch the first
        // video too.
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // Says why the screen stays dark; false lets onCompletion run, so auto-play next moves on.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoViewActivity.this, "Can't play this video", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(surfaceView);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With the setting a touch also hides the shown controls; without it a touch
                // only shows them.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Settings.isHideControlOnTouch() && mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
                return true;
            }
        });
        // Fits the picture to the screen without stretching it, again after a rotation.
        ((View) surfaceView.getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = player.getVideoWidth();
                int height = player.getVideoHeight();
                // Both sizes stay 0 until the player knows them, and the listener on
                // onVideoSizeChanged lays the parent out again once it does.
                if (width == 0 || height == 0) {
                    return;
                }
                // Example: a 1080 by 1920 parent and a 1280 by 720 video give scale min(0.84375,
                // 2.67) = 0.84375, so the surface becomes 1080 by 608 with the video's ratio kept.
                float scale = Math.min((right - left) / (float) width, (bottom - top) / (float) height);
                int fitWidth = Math.round(width * scale);
                int fitHeight = Math.round(height * scale);
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                // Layout is requested only for a new size, so repeated passes with the same size
                // stop here.
                if (params.width != fitWidth || params.height != fitHeight) {
                    params.width = fitWidth;
                    params.height = fitHeight;
                    surfaceView.requestLayout();
                }
            }
        });
        // Lays the parent out again, so the fitting above runs with the new video size.
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                ((View) surfaceView.getParent()).requestLayout();
            }
        });
        // readExtras must fill path before play uses it; no surface exists yet, and surfaceCreated
        // attaches one later.
        readExtras(getIntent());
        play();
    }

    protected void readExtras(Intent intent) {
        // A missing "posss" means index 0, and a missing "videoList" leaves the list null, which
        // turns off playing next.
        position = intent.getIntExtra("posss", 0);
        videoList = (ArrayList<Model_Video>) intent.getSerializableExtra("videoList");
        // "videoItemurl" wins when both extras are present.
        path = intent.getStringExtra("videoItemurl");
        if (path == null) {
            path = intent.getStringExtra("videoItem");
        }
    }

    void play() {
        // Both flags drop first so the controls stop touching the player while it loads; reset
        // returns it to idle, which setDataSource needs when a video was already loaded.
        ended = false;
        prepared = false;
        player.reset();
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            // A path that cannot be opened leaves prepared false, so the controls stay idle.
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            return;
        }
        // holder is null until the surface exists, and until surfaceCreated attaches it the player
        // plays only the sound.
        player.setDisplay(holder);
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (Settings.isResumeVideoLastPlayed()) {
            // The saved point is stored under the path, so each file resumes at its own place, and
            // a path with nothing saved starts at 0.
            mp.seekTo(positions().getInt(path, 0));
        }
        // Ready after the screen was left: it plays on only with background play, as in onPause.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) || backgroundPlay()) {
            mp.start();
        }
    }

    SharedPreferences positions() {
        return getSharedPreferences("video_positions", MODE_PRIVATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ended = true;
        // Playing next needs the setting and a non-empty list.
        if (!Settings.isAutoPlayNextVideo() || videoList == null || videoList.isEmpty()) {
            return;
        }
        if (getSharedPreferences("PROJECT_NAME", MODE_PRIVATE).getBoolean("shufflevideoplay", false)) {
            // Shuffle picks any index, the current one included: with 5 videos it is 0 to 4.
            position = new Random().nextInt(videoList.size());
        } else if (position + 1 < videoList.size()) {
            // In order, position 3 of 5 moves to 4; at 4 the test 4 + 1 < 5 fails and nothing more
            // plays.
            position++;
        } else {
            return;
        }
        // The finished video's saved point is dropped, so it starts from the beginning next time.
        positions().edit().remove(path).apply();
        path = videoList.get(position).getStr_path();
        play();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Kept so that a later play attaches the picture to this surface.
        holder = surfaceHolder;
        player.setDisplay(holder);
        // Draws the current point again on the new surface.
        seekTo(getCurrentPosition());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /** Only the picture goes with the surface; the player keeps its place and, if playing, plays on. */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        player.setDisplay(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The point is saved before any pause, and a finished video saves 0.
        if (Settings.isResumeVideoLastPlayed()) {
            positions().edit().putInt(path, ended ? 0 : getCurrentPosition()).apply();
        }
        if (!backgroundPlay()) {
            pause();
        }
    }

    /** Settings' "Background play". */
    boolean backgroundPlay() {
        // Read on each call, so a change in settings takes effect at the next pause or prepare.
        return getSharedPreferences("PROJECT_NAME", MODE_PRIVATE).getBoolean("checkbgplayer", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controls' pending update then reads 0 from the guards, not the released player.
        mediaController.hide();
        // Dropped before release so that no guarded call reaches the released player.
        prepared = false;
        player.release();
    }

    @Override
    public void start() {
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (prepared) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            player.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported, so the control bar shows none.
        return 0;
    }

    @Override
    public boolean canPause() {
        // These three return true, so the control bar offers pause and both seek directions at any
        // time.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Read straight from the player, whether prepared or not.
        return player.getAudioSessionId();
    }
}
