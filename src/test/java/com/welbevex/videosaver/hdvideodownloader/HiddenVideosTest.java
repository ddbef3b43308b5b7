/*
 * Tests the PIN lock that guards hidden videos: setting, checking, changing and recovering the PIN
 * on PasscodeActivity, and moving videos into and out of the hidden list. Each PIN step goes
 * through enter, which types into a field and presses OK. Results are read from the latest toast,
 * the title text, the next started activity and the values stored through SettingPreferences. Most
 * tests begin with setPin: PIN 1234 entered twice, then the answer Blue, which opens
 * DataHideActivity. The hiding tests use the samples folder returned by Host.start and check files
 * on disk, the oldPath list in Preferences and the counts in the list adapters.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.DataHideActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SettingActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoAllData;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoFolder;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferences;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenVideosTest {
    Context ctx;
    /**
     * The folder returned by Host.start. The hiding tests delete files from it and count what it
     * holds.
     */
    File samples;

    @Before
    public void setUp() {
        samples = Host.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * The intent may be null, as in setPin, where the screen is built with no extras.
     */
    PasscodeActivity open(Intent intent) {
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    /** Clicks a Settings entry (changepasscode, unhide, changesquestion) and opens what it starts. */
    PasscodeActivity fromSettings(String key) {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The preference is looked up in the PreferenceFragment in fragment_container. Its click
        // listener is called directly, and whatever activity it started is opened as a
        // PasscodeActivity.
        Preference p = ((PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.fragment_container)).findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return open(shadowOf(s).getNextStartedActivity());
    }

    String title(Activity a) {
        return ((TextView) a.findViewById(R.id.passcode_title)).getText().toString();
    }

    void enter(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        // Every step on the PIN screen submits through the same OK button. Which field is read
        // depends on the stage the screen is at.
        a.findViewById(R.id.passcode_ok).performClick();
    }

    void assertToast(int text) {
        assertEquals(ctx.getString(text), ShadowToast.getTextOfLatestToast());
    }

    void assertOpensHidden(Activity a) {
        assertEquals(DataHideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * The first PIN entry is followed by a matching confirmation, and then the security answer.
     * The question spinner keeps its default, which forgotPin relies on.
     */
    void setPin() {
        PasscodeActivity a = open(null);
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_answer, "Blue");
        assertOpensHidden(a);
    }

    @Test
    public void setPin_fromMainMenu_refusesShortMismatchedAndEmptyAnswer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending work from setup before the menu item is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_lock);
        PasscodeActivity a = open(shadowOf(main).getNextStartedActivity());
        // Two digits are refused with the need-four message.
        enter(a, R.id.passcode_pin, "12");
        assertToast(R.string.passcode_need_four);
        enter(a, R.id.passcode_pin, "1234");
        // A confirmation that differs is refused. The next two entries of 1234 then count as a
        // fresh entry and its confirmation.
        enter(a, R.id.passcode_pin, "9999");
        assertToast(R.string.passcode_mismatch);
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_answer, "");
        assertToast(R.string.passcode_empty_answer);
        // Left before the question is answered, the PIN screen starts the setup again.
        assertEquals(ctx.getString(R.string.passcode_set_new), title(open(null)));
        // The first screen a is still at the answer stage, so the answer given here completes the
        // setup.
        enter(a, R.id.passcode_answer, "Blue");
        assertEquals("1234", SettingPreferences.getpasscode(ctx));
        assertEquals("Blue", SettingPreferences.getsecurityanswer(ctx));
        // Finishing setup also sets isLogin in the checkbox preferences.
        assertTrue(ctx.getSharedPreferences("checkbox", 0).getBoolean("isLogin", false));
        assertOpensHidden(a);
    }

    @Test
    public void unlock_wrongPinStays_rightPinOpensHidden() {
        setPin();
        PasscodeActivity a = fromSettings("unhide");
        // A wrong PIN leaves the screen open and starts nothing.
        enter(a, R.id.passcode_pin, "0000");
        assertToast(R.string.passcode_wrong);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        enter(a, R.id.passcode_pin, "1234");
        assertOpensHidden(a);
    }

    @Test
    public void changePin() {
        setPin();
        PasscodeActivity a = fromSettings("changepasscode");
        assertEquals(ctx.getString(R.string.passcode_enter_old), title(a));
        // The old PIN comes first, then the new PIN twice. The screen closes afterwards and clears
        // changepass in MyPrefsFile.
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_pin, "5678");
        enter(a, R.id.passcode_pin, "5678");
        assertEquals("5678", SettingPreferences.getpasscode(ctx));
        assertFalse(ctx.getSharedPreferences("MyPrefsFile", 0).getBoolean("changepass", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeQuestion() {
        setPin();
        PasscodeActivity a = fromSettings("changesquestion");
        enter(a, R.id.passcode_pin, "1234");
        ((Spinner) a.findViewById(R.id.passcode_question)).setSelection(2);
        enter(a, R.id.passcode_answer, "Paris");
        assertEquals(2, (int) SettingPreferences.getsecurityquestionNumber(ctx));
        assertEquals("Paris", SettingPreferences.getsecurityanswer(ctx));
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgotPin() {
        setPin();
        PasscodeActivity a = fromSettings("unhide");
        a.findViewById(R.id.passcode_forgot).performClick();
        // setPin left the spinner at its first entry, so question 0 becomes the title.
        assertEquals(ctx.getResources().getStringArray(R.array.passcode_questions)[0], title(a));
        enter(a, R.id.passcode_answer, "Red");
        assertToast(R.string.passcode_wrong_answer);
        // The lowercase "blue" is accepted for the answer Blue, so the comparison ignores case.
        // Two entries of the new PIN follow.
        enter(a, R.id.passcode_answer, "blue");
        enter(a, R.id.passcode_pin, "4321");
        enter(a, R.id.passcode_pin, "4321");
        assertEquals("4321", SettingPreferences.getpasscode(ctx));
        assertOpensHidden(a);
    }

    @Test
    public void hideFromVideoAllData_keepsUncopied_sortThenUnhide() throws Exception {
        // Runs AsyncTasks inline, so the setup and the lists below load without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setPin();
        ActivityController<DataHideActivity> hideController = Robolectric.buildActivity(DataHideActivity.class).setup();
        DataHideActivity hidden = hideController.get();
        RecyclerView hiddenList = hidden.findViewById(R.id.hide_list);
        assertEquals(0, hiddenList.getAdapter().getItemCount());
        // A copy of Beach.mp4 in a sibling folder gives two videos with the same name, for four
        // videos in total.
        File other = new File(samples.getParentFile(), "Other");
        other.mkdirs();
        Files.copy(new File(samples, "Beach.mp4").toPath(), new File(other, "Beach.mp4").toPath());

        hidden.findViewById(R.id.hide_add).performClick();
        VideoAllData all = Robolectric.buildActivity(VideoAllData.class, shadowOf(hidden).getNextStartedActivity()).setup().get();
        RecyclerView allList = all.findViewById(R.id.rAll_all_Video);
        int count = allList.getAdapter().getItemCount();
        assertEquals(4, count);
        // A long click starts selection on row 0, and plain clicks add each of the other rows.
        allList.getChildAt(0).findViewById(R.id.mainlayout_all_Videos).performLongClick();
        for (int i = 1; i < count; i++) {
            allList.getChildAt(i).findViewById(R.id.mainlayout_all_Videos).performClick();
        }
        assertEquals(count, VideoAllData.newallVideosAdapter.getSelectedCount());
        // City can no longer be read, and a second Beach.mp4 would land on the first one's copy:
        // both stay where they are.
        new File(samples, "City.mp4").delete();
        List<Runnable> background = new ArrayList<>();
        // Queues tasks instead of running them, so SortAndSelectionTest.runInBackground can run
        // the hide work apart from the main looper.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shadowOf(all).clickMenuItem(R.id.action_hide_lock);
        SortAndSelectionTest.runInBackground(background);
        // The shown list changes only once the task is back on the main thread.
        assertEquals(3, allList.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> oldPaths = new Preferences(ctx).getListString("oldPath");
        // Two of the four were hidden, Garden and one Beach. With City deleted, a single file
        // remains across the two folders, and the list shrinks to one row.
        assertEquals(2, oldPaths.size());
        assertTrue(oldPaths.contains(new File(samples, "Garden.mp4").getPath()));
        assertEquals(1, samples.listFiles().length + other.listFiles().length);
        assertEquals(1, allList.getAdapter().getItemCount());
        all.onBackPressed();

        // The hidden list is checked after a pause and resume cycle. It then holds the two hidden
        // videos, with Beach first.
        hideController.pause().resume();
        assertEquals(2, hiddenList.getAdapter().getItemCount());
        assertEquals("Beach.mp4", LibraryActionsTest.text(hiddenList, 0, R.id.video_name_all_Videos));
        hidden.findViewById(R.id.hide_sort).performClick();
        // Sort option 1 puts Garden first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Garden.mp4", LibraryActionsTest.text(hiddenList, 0, R.id.video_name_all_Videos));

        hiddenList.getChildAt(0).findViewById(R.id.menu_more_Videos).performClick();
        // Option 1 of the row menu unhides Garden. The file returns to its old path and gets one
        // MediaStore row with that path, and both the hidden list and oldPath drop to one entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File garden = new File(samples, "Garden.mp4");
        assertTrue(garden.exists());
        try (Cursor c = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{garden.getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, hiddenList.getAdapter().getItemCount());
        assertEquals(1, new Preferences(ctx).getListString("oldPath").size());
    }

    @Test
    public void hideTwoFromFolder_keepsTheOneThatCannotBeCopied() throws Exception {
        setPin();
        // Reuses the LibraryActionsTest helpers to open the main screen and its first folder.
        LibraryActionsTest actions = new LibraryActionsTest();
        actions.startMain();
        VideoFolder folder = actions.openFolder(actions.showFolders(), 0);
        RecyclerView videos = folder.findViewById(R.id.rView_fInVideo);
        LibraryActionsTest.row(videos, 0, R.id.mainlayout_all_Videos).performLongClick();
        LibraryActionsTest.row(videos, 1, R.id.mainlayout_all_Videos).performClick();
        // City is deleted after selection, so only Beach can be moved. Its copy ends up in
        // Downloads/.MyGallery/downloader, and the folder list goes from three to two rows.
        new File(samples, "City.mp4").delete();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        folder.findViewById(R.id.hide_layout_fInVideo).performClick();
        SortAndSelectionTest.runInBackground(background);
        assertEquals(3, videos.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(new File(samples, "Beach.mp4").getPath()), new Preferences(ctx).getListString("oldPath"));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".MyGallery/downloader/Beach.mp4").exists());
        assertEquals(2, videos.getAdapter().getItemCount());
    }
}
