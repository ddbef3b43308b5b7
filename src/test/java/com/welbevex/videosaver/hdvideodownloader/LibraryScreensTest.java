package com.welbevex.videosaver.hdvideodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Settings;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.ExoVideoPlayer;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoSearchActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    public void mainScreen_showsBothTabs_writesPermission_backAsksForRating() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSharedPreferences("Permissioncheck", 0).getBoolean("savepermission", false));
        assertNotNull(main.findViewById(R.id.rAll_all_Video));

        main.findViewById(R.id.main_tab_folders).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView folders = main.findViewById(R.id.rAll_folders);
        assertEquals(1, folders.getAdapter().getItemCount());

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
        RecyclerView list = main.findViewById(R.id.rAll_all_Video);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainlayout_all_Videos).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoVideoPlayer.class.getName(), play.getComponent().getClassName());
        File video = new File(play.getStringExtra("videoPath"));
        assertEquals(samples, video.getParentFile());
        assertTrue(video.exists());
        ExoVideoPlayer player = Robolectric.buildActivity(ExoVideoPlayer.class, play).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void player_autoPlayNext_movesToNextVideoOnCompletion() {
        Settings.setAutoPlayNextVideo(true);
        ArrayList<Model_Video> videos = new ArrayList<>();
        for (String name : new String[]{"Beach.mp4", "City.mp4"}) {
            Model_Video v = new Model_Video();
            v.setStr_path(new File(samples, name).getPath());
            v.setStr_title(name);
            videos.add(v);
        }
        Intent intent = new Intent().putExtra("videoItem", videos.get(0).getStr_path())
                .putExtra("videoList", videos).putExtra("posss", 0);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(videos.get(0).getStr_path(), shadowOf(view).getVideoPath());

        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(videos.get(1).getStr_path(), shadowOf(view).getVideoPath());
    }

    @Test
    public void search_filtersByTitle_andTapPlays() {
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
    }
}
