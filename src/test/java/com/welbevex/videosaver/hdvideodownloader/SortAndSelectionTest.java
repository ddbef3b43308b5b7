/*
 * Checks the ordering and bulk actions that read and change the library through its static
 * adapters: AllVideos.allVideosAdapter, Folders.foldersAdapter and
 * VideoAllData.newallVideosAdapter. Each test starts from the sample folder returned by
 * Host.start() and a MainActivity built and idled in setUp, so the All Videos adapter is filled.
 * The hide test swaps AsyncTask's executor for a list, runs the queued work on worker threads, and
 * only then lets the main looper deliver results.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MediaFolder;
import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Model_Video;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoAllData;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferences;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;
import com.welbevex.videosaver.hdvideodownloader.Fragment.AllVideos;
import com.welbevex.videosaver.hdvideodownloader.Fragment.Folders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SortAndSelectionTest {
    File samples;
    MainActivity main;

    @Before
    public void setUp() {
        samples = Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling fills AllVideos.allVideosAdapter, which titles() reads.
        ShadowLooper.idleMainLooper();
    }

    private List<String> titles() {
        return titles(AllVideos.allVideosAdapter.videoList);
    }

    private static List<String> titles(List<Model_Video> list) {
        List<String> t = new ArrayList<>();
        for (Model_Video v : list) {
            t.add(v.getStr_title());
        }
        return t;
    }

    @Test
    public void sortDialogStoresModeAndReordersAllVideos() throws Exception {
        assertEquals(Arrays.asList("Beach.mp4", "City.mp4", "Garden.mp4"), titles());
        // Opened in append mode, so the 4000 bytes go after the file's existing content.
        try (FileOutputStream out = new FileOutputStream(new File(samples, "Beach.mp4"), true)) {
            out.write(new byte[4000]); // Beach becomes the largest
        }
        AllVideos fragment = (AllVideos) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Calls the fragment's handler directly with a RoboMenuItem instead of opening the options
        // menu.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by));
        // Choice 2 is stored under Allvideos and puts Beach.mp4, now the largest, last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, SettingPreferences.getAllVideos(main, "Allvideos"));
        assertEquals(Arrays.asList("City.mp4", "Garden.mp4", "Beach.mp4"), titles());
    }

    @Test
    public void hiddenVideosPickerListsAFileWithoutDurationAndSortsSizesAbove2Gb() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(samples, "Big.mp4"), "rw")) {
            // 3,000,000,000 bytes is above Integer.MAX_VALUE (2,147,483,647); cast to int it would
            // read -1,294,967,296 and sort first.
            big.setLength(3_000_000_000L); // sparse: no moov box, so no duration either
        }
        // VideoAllData reads its own mode from Allvideosss; 2 is the same choice that puts the
        // largest file last in the sort test.
        SettingPreferences.saveAllVideos(main, "Allvideosss", 2);
        Robolectric.buildActivity(VideoAllData.class).setup();
        // Big.mp4 is listed at all despite having no duration, and last, as the largest file.
        assertEquals(Arrays.asList("Beach.mp4", "City.mp4", "Garden.mp4", "Big.mp4"), titles(VideoAllData.newallVideosAdapter.videoList));
    }

    /** Runs the queued tasks one by one on a worker thread, as after the click has returned. */
    static void runInBackground(List<Runnable> tasks) throws InterruptedException {
        // Each join finishes a task before the next starts, so the tasks run in order off the main
        // thread; the list is cleared so it can collect the next click's work.
        for (Runnable task : tasks) {
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        tasks.clear();
    }

    @Test
    public void hidingTwoSelectedVideosRecordsExactlyTwoPaths() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work now lands in this list instead of running, so the test chooses when it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // isLogin true lets the hide go ahead; without it LibraryActionsTest sees the passcode
        // screen open.
        main.getSharedPreferences("checkbox", 0).edit().putBoolean("isLogin", true).commit();
        AllVideos.allVideosAdapter.selectView(0, true);
        AllVideos.allVideosAdapter.selectView(1, true);
        main.findViewById(R.id.hide_layout_all_video).performClick();
        runInBackground(background);
        // The shown list changes only once the task is back on the main thread.
        assertEquals(3, AllVideos.allVideosAdapter.getItemCount());
        // Idling delivers the task's result on the main thread.
        ShadowLooper.idleMainLooper();
        // Hidden files are copied into .MyGallery/downloader under the public Downloads directory.
        File hidden = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".MyGallery/downloader");
        // oldPath holds the two original paths, Beach.mp4 before City.mp4.
        assertEquals(Arrays.asList(new File(samples, "Beach.mp4").getPath(), new File(samples, "City.mp4").getPath()),
                new Preferences(main).getListString("oldPath"));
        assertTrue(new File(hidden, "Beach.mp4").exists() && new File(hidden, "City.mp4").exists());
        assertEquals(Arrays.asList("Garden.mp4"), titles());

        // A video whose file went away after it was listed cannot be copied, so it is not recorded.
        AllVideos.allVideosAdapter.selectView(0, true);
        new File(samples, "Garden.mp4").delete();
        main.findViewById(R.id.hide_layout_all_video).performClick();
        runInBackground(background);
        ShadowLooper.idleMainLooper();
        assertEquals(2, new Preferences(main).getListString("oldPath").size());
    }

    @Test
    public void sharingSelectedVideosSendsThemAsVideos() {
        AllVideos.allVideosAdapter.selectView(0, true);
        AllVideos.allVideosAdapter.selectView(2, true);
        main.findViewById(R.id.share_layout_all_video).performClick();
        // The started activity is a chooser; the send intent in EXTRA_INTENT carries both files as
        // a stream list.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void foldersBulkDeleteDeletesExactlyTheSelectedFolders() throws Exception {
        File movies = samples.getParentFile();
        // Three extra folders, A, B and C, next to Samples, each with a copy of Beach.mp4.
        for (String name : new String[]{"A", "B", "C"}) {
            new File(movies, name).mkdirs();
            Files.copy(new File(samples, "Beach.mp4").toPath(), new File(movies, name + "/Beach.mp4").toPath());
        }
        main.findViewById(R.id.main_tab_folders).performClick();
        ShadowLooper.idleMainLooper();
        Folders.foldersAdapter.selectView(0, true); // A
        Folders.foldersAdapter.selectView(2, true); // C
        main.findViewById(R.id.delete_layout_folders).performClick();
        // Confirming the dialog deletes the files of the selected folders.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(movies, "A/Beach.mp4").exists());
        assertTrue(new File(movies, "B/Beach.mp4").exists());
        assertFalse(new File(movies, "C/Beach.mp4").exists());
        assertEquals(3, samples.listFiles().length);
        List<String> left = new ArrayList<>();
        for (MediaFolder f : Folders.foldersAdapter.folderList) {
            left.add(f.getVideoFolderName());
        }
        // Only the unselected folders stay in the adapter.
        assertEquals(Arrays.asList("B", "Samples"), left);
    }
}
