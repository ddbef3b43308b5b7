/*
 * Checks the main screen's start-up flag, downloader button and rating dialog on back, the two
 * players and the search screen. Players are inspected through their MediaPlayer field, read by
 * reflection, and Robolectric's ShadowMediaPlayer, whose data source shows which file is loaded.
 * The player test keeps one VideoViewActivity alive across completions to follow auto-play next,
 * shuffle and background play.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.media.MediaPlayer;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
        // Setup and one idle are enough for the main screen to store savepermission as true in the
        // Permissioncheck preferences.
        assertTrue(main.getSharedPreferences("Permissioncheck", 0).getBoolean("savepermission", false));
        main.findViewById(R.id.main_downloader).performClick();
        assertEquals(HomeBrowserAc.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back does not close the screen at once: it shows a rating dialog, and its later button
        // finishes the activity.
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
        LibraryActionsTest.row(main.findViewById(R.id.rAll_all_Video), 0, R.id.mainlayout_all_Videos).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoVideoPlayer.class.getName(), play.getComponent().getClassName());
        File video = new File(play.getStringExtra("videoPath"));
        assertEquals(samples, video.getParentFile());
        ExoVideoPlayer player = Robolectric.buildActivity(ExoVideoPlayer.class, play).setup().get();
        // ExoVideoPlayer loads that same path into the MediaPlayer kept in its player field.
        assertEquals(DataSource.toDataSource(video.getPath()), shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player")).getDataSource());
    }

    /**
     * Builds a list item with only path and title set, the title being the file name.
     */
    Model_Video video(String name) {
        Model_Video v = new Model_Video();
        v.setStr_path(new File(samples, name).getPath());
        v.setStr_title(name);
        return v;
    }

    @Test
    public void player_resumesPerPath_playsNextOrRandom_backgroundPlayKeepsPlaying() {
        // The test depends on both switches being on: it checks the restored position and the move
        // to the next item.
        Settings.setAutoPlayNextVideo(true);
        Settings.setResumeVideoLastPlayedPref(true);
        ArrayList<Model_Video> videos = new ArrayList<>(Arrays.asList(video("Beach.mp4"), video("City.mp4")));
        // The player gets the path to open, the whole list and the index of that path in it, here
        // 0.
        Intent intent = new Intent().putExtra("videoItem", videos.get(0).getStr_path())
                .putExtra("videoList", videos).putExtra("posss", 0);
        ActivityController<VideoViewActivity> first = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        first.get().seekTo(1500);
        ShadowLooper.idleMainLooper();
        // Pausing and stopping without background play stops playback, and 1500 ms is what the
        // next activity restores for Beach.mp4.
        first.pause().stop();
        assertFalse(first.get().isPlaying());

        ActivityController<VideoViewActivity> again = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        VideoViewActivity player = again.get();
        MediaPlayer media = ReflectionHelpers.getField(player, "player");
        // A new activity for the same path starts where the first one stopped.
        assertEquals(1500, player.getCurrentPosition());
        // With checkbgplayer on, the next stop leaves the media playing.
        player.getSharedPreferences("PROJECT_NAME", 0).edit().putBoolean("checkbgplayer", true).commit();
        again.pause().stop();
        assertTrue(player.isPlaying());

        // Completion moves from index 0 to City.mp4 and starts it at 0 instead of a remembered
        // position.
        player.onCompletion(media);
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(videos.get(1).getStr_path()), shadowOf(media).getDataSource());
        assertEquals(0, player.getCurrentPosition());
        // City.mp4 is last and shuffle is off, so completion keeps it loaded rather than wrapping
        // to the start.
        player.onCompletion(media);
        assertEquals(DataSource.toDataSource(videos.get(1).getStr_path()), shadowOf(media).getDataSource());
        player.getSharedPreferences("PROJECT_NAME", 0).edit().putBoolean("shufflevideoplay", true).commit();
        // With shuffle on the next item is random, so completions repeat until Beach.mp4 is
        // loaded, capped at 40 tries so a run cannot loop forever.
        for (int i = 0; i < 40 && shadowOf(media).getDataSource().equals(DataSource.toDataSource(videos.get(1).getStr_path())); i++) {
            player.onCompletion(media);
        }
        assertEquals(DataSource.toDataSource(videos.get(0).getStr_path()), shadowOf(media).getDataSource());

        player.finish();
        again.destroy();
        // Finishing and destroying releases the MediaPlayer, which Robolectric reports as state
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void search_filtersAllOrGivenVideos_andTapPlays() {
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.search_list);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.search_edit)).setText("gar");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Garden.mp4", list.getAdapter().getItem(0));

        // Tapping the filtered row 0 plays Garden.mp4, passing its full path as videoItem.
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(samples, "Garden.mp4").getPath(), play.getStringExtra("videoItem"));

        // A searchvideoList extra replaces the full library with the given list, here one video.
        Intent given = new Intent().putExtra("searchvideoList", new ArrayList<>(Arrays.asList(video("City.mp4"))));
        search = Robolectric.buildActivity(VideoSearchActivity.class, given).setup().get();
        assertEquals(1, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
    }
}
