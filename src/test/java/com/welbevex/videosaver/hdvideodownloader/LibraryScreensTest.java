package com.welbevex.videosaver.hdvideodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Settings;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.ExoVideoPlayer;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoSearchActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoViewActivity;
import com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Activity.HomeBrowserAc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    File samples;

    @Before
    public void setUp() {
        samples = Host.start();
    }

    @Test
    public void mainScreen_writesPermission_opensDownloader_backAsksForRating() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSharedPreferences("Permissioncheck", 0).getBoolean("savepermission", false));
        main.findViewById(R.id.main_downloader).performClick();
        assertEquals(HomeBrowserAc.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.btn_later).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void allVideos_rowTapPlaysInExoVideoPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        LibraryJobsTest.row(main.findViewById(R.id.rAll_all_Video), 0, R.id.mainlayout_all_Videos).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoVideoPlayer.class.getName(), play.getComponent().getClassName());
        File video = new File(play.getStringExtra("videoPath"));
        assertEquals(samples, video.getParentFile());
        ExoVideoPlayer player = Robolectric.buildActivity(ExoVideoPlayer.class, play).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    Model_Video video(String name) {
        Model_Video v = new Model_Video();
        v.setStr_path(new File(samples, name).getPath());
        v.setStr_title(name);
        return v;
    }

    @Test
    public void player_resumesPerPath_playsNextOrRandom_backgroundPlayKeepsPlaying() {
        Settings.setAutoPlayNextVideo(true);
        Settings.setResumeVideoLastPlayedPref(true);
        ArrayList<Model_Video> videos = new ArrayList<>(Arrays.asList(video("Beach.mp4"), video("City.mp4")));
        Intent intent = new Intent().putExtra("videoItem", videos.get(0).getStr_path())
                .putExtra("videoList", videos).putExtra("posss", 0);
        ActivityController<VideoViewActivity> first = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        VideoView view = first.get().findViewById(R.id.video_view);
        view.seekTo(1500);
        first.pause();
        assertFalse(view.isPlaying());

        ActivityController<VideoViewActivity> again = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        view = again.get().findViewById(R.id.video_view);
        assertEquals(1500, view.getCurrentPosition());
        again.get().getSharedPreferences("PROJECT_NAME", 0).edit().putBoolean("checkbgplayer", true).commit();
        again.pause();
        assertTrue(view.isPlaying());

        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(videos.get(1).getStr_path(), shadowOf(view).getVideoPath());
        assertEquals(0, view.getCurrentPosition());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(videos.get(1).getStr_path(), shadowOf(view).getVideoPath());
        again.get().getSharedPreferences("PROJECT_NAME", 0).edit().putBoolean("shufflevideoplay", true).commit();
        for (int i = 0; i < 40 && shadowOf(view).getVideoPath().equals(videos.get(1).getStr_path()); i++) {
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        }
        assertEquals(videos.get(0).getStr_path(), shadowOf(view).getVideoPath());
    }

    @Test
    public void search_filtersAllOrGivenVideos_andTapPlays() {
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.search_list);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.search_edit)).setText("gar");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Garden.mp4", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(samples, "Garden.mp4").getPath(), play.getStringExtra("videoItem"));

        Intent given = new Intent().putExtra("searchvideoList", new ArrayList<>(Arrays.asList(video("City.mp4"))));
        search = Robolectric.buildActivity(VideoSearchActivity.class, given).setup().get();
        assertEquals(1, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
    }
}
