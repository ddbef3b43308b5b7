/*
 * Exercises the library's file actions on real files: folders, rename and share, copy and move
 * through FolderPicker, the network-stream dialog, the settings switches and hiding without a PIN.
 * The helpers drive the UI as a user would: row lays a RecyclerView out so its rows exist, popup
 * fires one item of a row's menu, openFolder follows the intent a folder row starts, and pick
 * answers FolderPicker. Results are checked on disk, in the MediaStore through mediaRows and in
 * the adapters.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Settings;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SettingActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoFolder;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import lib.folderpicker.FolderPicker;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryActionsTest {
    /**
     * Folder returned by Host.start(); the tests expect Beach.mp4, City.mp4 and Garden.mp4 in it
     * and treat new sibling folders under its parent as extra library folders.
     */
    File samples;
    MainActivity main;

    @Before
    public void setUp() {
        samples = Host.start();
    }

    void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup run so the lists are filled before a test reads them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * RecyclerView creates view holders only in layout, so the list is measured unspecified and
     * laid out in a 720 by 1280 box first; a position outside that box has no holder and the
     * lookup throws a NullPointerException.
     */
    static View row(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    static void popup(RecyclerView list, int position, int item) {
        row(list, position, R.id.menu_more_Videos).performClick();
        // Robolectric records the popup rather than letting the test tap it, so the newest one is
        // taken and its listener is called with the chosen item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    RecyclerView showFolders() {
        main.findViewById(R.id.main_tab_folders).performClick();
        // Idling runs work posted by the tab switch before the folder list is read.
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.rAll_folders);
    }

    VideoFolder openFolder(RecyclerView folders, int position) {
        // Tapping a folder row starts VideoFolder; building it from that same intent hands it
        // whatever extras the row put in.
        row(folders, position, R.id.mainlayout_folders).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoFolder.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(VideoFolder.class, open).setup().get();
    }

    int mediaRows(File file) {
        // Counts MediaStore video rows whose DATA column equals the path: 0 means the file is not
        // indexed, 1 means indexed once.
        try (Cursor c = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    /** Feeds the folder picker's answer back to whoever started it for a result. */
    static void pick(Activity activity, File folder) {
        // Robolectric matches started.intent to the original request, so the result comes back
        // with the request code the activity used; the folder path goes under the data extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FolderPicker.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", folder.getPath()));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void folders_listsFolders_opensOne_deletesItsFiles() throws Exception {
        // A second folder next to Samples holding one copy of Beach.mp4, so the folder list has
        // two entries.
        File other = new File(samples.getParentFile(), "Other");
        other.mkdirs();
        Files.copy(new File(samples, "Beach.mp4").toPath(), new File(other, "Beach.mp4").toPath());
        startMain();
        RecyclerView folders = showFolders();
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Other", text(folders, 0, R.id.folder_name_folders));
        assertEquals("Samples", text(folders, 1, R.id.folder_name_folders));
        assertEquals("3 Videos", text(folders, 1, R.id.size_folders));

        RecyclerView videos = openFolder(folders, 1).findViewById(R.id.rView_fInVideo);
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("City.mp4", text(videos, 1, R.id.video_name_all_Videos));

        // Deletes the Other folder, at position 0, through its row menu and the confirm dialog.
        row(folders, 0, R.id.menu_more_folders).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.fPopup_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(other, "Beach.mp4").exists());
        assertEquals(0, mediaRows(new File(other, "Beach.mp4")));
        // Only Other was touched: Samples keeps its three files and the folder list drops to one.
        assertEquals(3, samples.listFiles().length);
        assertEquals(1, folders.getAdapter().getItemCount());
    }

    @Test
    public void folder_renameThroughPopup_refusesEmptyAndExistingNames_thenShares() {
        startMain();
        // Only Samples exists in this test, so folder position 0 is Samples.
        VideoFolder folder = openFolder(showFolders(), 0);
        RecyclerView videos = folder.findViewById(R.id.rView_fInVideo);
        // City's length shows the refused rename to City.mp4 never wrote over it.
        long cityLength = new File(samples, "City.mp4").length();
        popup(videos, 0, R.id.av_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(R.id.rename_edit);
        assertEquals("Beach.mp4", edit.getText().toString());

        // An empty name and the name of an existing file are each refused: an error on the field,
        // the dialog still open, both files unchanged. The error is cleared first so each pass
        // must set it anew.
        for (String refused : new String[]{"", "City.mp4"}) {
            edit.setText(refused);
            edit.setError(null);
            dialog.findViewById(R.id.rename_ok).performClick();
            assertNotNull(edit.getError());
            assertTrue(dialog.isShowing());
            assertTrue(new File(samples, "Beach.mp4").exists());
            assertEquals(cityLength, new File(samples, "City.mp4").length());
        }

        edit.setText("Sea.mp4");
        dialog.findViewById(R.id.rename_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(new File(samples, "Beach.mp4").exists());
        assertTrue(new File(samples, "Sea.mp4").exists());
        // After the rename the list puts Sea.mp4 last, at position 2, after City.mp4 and
        // Garden.mp4.
        assertEquals("Sea.mp4", text(videos, 2, R.id.video_name_all_Videos));

        // The rule Android sets for targetSdk 24 and above before the app starts: a file:// URI
        // handed to another app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // The application's onCreate runs again after the rule is on, so the share below meets the
        // rule with the app's own startup applied.
        RuntimeEnvironment.getApplication().onCreate();
        popup(videos, 2, R.id.av_share);
        Intent share = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(samples, "Sea.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        row(videos, 0, R.id.mainlayout_all_Videos).performLongClick();
        folder.findViewById(R.id.share_layout_fInVideo).performClick();
        assertEquals("video/*", ((Intent) shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void copyFromAllVideos_moveFromFolder_throughFolderPicker() {
        File target = new File(samples.getParentFile(), "Picked");
        target.mkdirs();
        startMain();
        RecyclerView all = main.findViewById(R.id.rAll_all_Video);
        popup(all, 0, R.id.av_copy);
        pick(main, target);
        assertTrue(new File(samples, "Beach.mp4").exists());
        assertTrue(new File(target, "Beach.mp4").exists());
        // The copy is indexed once in the MediaStore and All Videos grows from three rows to four.
        assertEquals(1, mediaRows(new File(target, "Beach.mp4")));
        assertEquals(4, all.getAdapter().getItemCount());

        VideoFolder folder = openFolder(showFolders(), 1); // Picked, Samples
        RecyclerView videos = folder.findViewById(R.id.rView_fInVideo);
        // Row 1 of Samples is City.mp4; moving it must leave no file or MediaStore row behind at
        // the source.
        popup(videos, 1, R.id.av_move);
        pick(folder, target);
        assertFalse(new File(samples, "City.mp4").exists());
        assertTrue(new File(target, "City.mp4").exists());
        assertEquals(0, mediaRows(new File(samples, "City.mp4")));
        assertEquals(1, mediaRows(new File(target, "City.mp4")));
        assertEquals(2, videos.getAdapter().getItemCount());
    }

    @Test
    public void streamUrl_validOpensPlayer_emptyOrInvalidRefused_failureToasted_folderWithoutMobileNetwork() {
        startMain();
        // Keeps the intent from the valid URL so the player can be built from it after the loop.
        Intent stream = null;
        // Empty and malformed input are refused; the loopback URL only has to be well formed, as
        // the playback failure is raised by hand below.
        for (String url : new String[]{"", "not a url", "http://127.0.0.1:1/v.mp4"}) {
            shadowOf(main).clickMenuItem(R.id.action_network_stream);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.url_edit)).setText(url);
            dialog.findViewById(R.id.url_ok).performClick();
            assertFalse(dialog.isShowing());
            Intent play = shadowOf(main).getNextStartedActivity();
            if (url.startsWith("http")) {
                assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
                assertEquals(url, play.getStringExtra("videoItemurl"));
                stream = play;
            } else {
                assertNull(play);
                assertEquals("Video Url Is InValid.", ShadowToast.getTextOfLatestToast());
                // Clearing the toasts makes the second refused input show its own toast instead of
                // passing on the first one.
                ShadowToast.reset();
            }
        }

        // A link that fails to play says so and still ends, as auto-play next needs.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, stream).setup().get();
        // Fires the error listener of the activity's MediaPlayer, read from its player field, as a
        // failed stream would.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue((boolean) ReflectionHelpers.getField(player, "ended"));

        // A folder's own dialog, on a Wi-Fi device with no mobile radio.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_MOBILE) now returns null, as on a device without a mobile radio,
        // while Wi-Fi reports connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoFolder folder = openFolder(showFolders(), 0);
        shadowOf(folder).clickMenuItem(R.id.action_network_stream);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.url_edit)).setText("http://127.0.0.1:1/v.mp4");
        dialog.findViewById(R.id.url_ok).performClick();
        // The folder's dialog hands the URL on under the same videoItemurl extra as the main
        // screen's.
        assertEquals("http://127.0.0.1:1/v.mp4", shadowOf(folder).getNextStartedActivity().getStringExtra("videoItemurl"));
    }

    @Test
    public void settings_switchesReachSettings_resetClearsAll_backgroundPlayIncluded() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        for (int key : new int[]{R.string.auto_play_next_video, R.string.switch_pref_resume_video_last_played, R.string.bg_play_video}) {
            // Preference.onClick is protected, so it is called by reflection; on a switch it flips
            // the checked state and notifies the change listener, like a tap.
            ReflectionHelpers.callInstanceMethod(prefs.findPreference(activity.getString(key)), "onClick");
        }
        // The asserts rely on all three switches starting off, so one click turns each on.
        assertTrue(Settings.isAutoPlayNextVideo());
        assertTrue(Settings.isResumeVideoLastPlayed());
        // Background play lives in the PROJECT_NAME preferences under checkbgplayer rather than in
        // Settings.
        assertTrue(activity.getSharedPreferences("PROJECT_NAME", 0).getBoolean("checkbgplayer", false));

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertFalse(Settings.isAutoPlayNextVideo());
        assertFalse(Settings.isResumeVideoLastPlayed());
        assertFalse(((SwitchPreference) prefs.findPreference(activity.getString(R.string.auto_play_next_video))).isChecked());
        assertFalse(((SwitchPreference) prefs.findPreference(activity.getString(R.string.bg_play_video))).isChecked());
        // Reading with a default of true means reset must write false, not just remove the key.
        assertFalse(activity.getSharedPreferences("PROJECT_NAME", 0).getBoolean("checkbgplayer", true));
    }

    @Test
    public void hideWithoutPin_opensPasscode_andKeepsTheFile() {
        startMain();
        RecyclerView all = main.findViewById(R.id.rAll_all_Video);
        // With no PIN set, hiding from the row menu opens PasscodeActivity instead.
        popup(all, 0, R.id.av_hide);
        assertEquals(PasscodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same holds for the bottom bar after a long press selects row 1.
        row(all, 1, R.id.mainlayout_all_Videos).performLongClick();
        main.findViewById(R.id.hide_layout_all_video).performClick();
        assertEquals(PasscodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        // Nothing was hidden: three files on disk and three rows in the list.
        assertEquals(3, samples.listFiles().length);
        assertEquals(3, all.getAdapter().getItemCount());
    }
}
