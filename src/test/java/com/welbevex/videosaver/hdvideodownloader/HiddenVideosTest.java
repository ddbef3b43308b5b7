package com.welbevex.videosaver.hdvideodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.DataHideActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.PasscodeActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoAllData;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.Preferenc;
import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenVideosTest {
    Context ctx;
    File samples;

    @Before
    public void setUp() {
        samples = Host.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    PasscodeActivity open(Intent intent) {
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    void enter(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(R.id.passcode_ok).performClick();
    }

    void assertToast(int text) {
        assertEquals(ctx.getString(text), ShadowToast.getTextOfLatestToast());
    }

    void assertOpensHidden(Activity a) {
        assertEquals(DataHideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    void setPin() {
        PasscodeActivity a = open(null);
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_answer, "Blue");
        assertOpensHidden(a);
    }

    @Test
    public void setPin_refusesMismatchAndEmptyAnswer_thenLogsIn() {
        PasscodeActivity a = open(null);
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_pin, "9999");
        assertToast(R.string.passcode_mismatch);
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_pin, "1234");
        enter(a, R.id.passcode_answer, "");
        assertToast(R.string.passcode_empty_answer);
        enter(a, R.id.passcode_answer, "Blue");
        assertEquals("1234", SettingPreferences.getpasscode(ctx));
        assertEquals("Blue", SettingPreferences.getsecurityanswer(ctx));
        assertTrue(ctx.getSharedPreferences("checkbox", 0).getBoolean("isLogin", false));
        assertOpensHidden(a);
    }

    @Test
    public void unlock_wrongPinStays_rightPinOpensHidden() {
        setPin();
        PasscodeActivity a = open(null);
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
        ctx.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("changepass", true).commit();
        PasscodeActivity a = open(new Intent(ctx, PasscodeActivity.class).putExtra("ChangePasscode", true));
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
        PasscodeActivity a = open(new Intent(ctx, PasscodeActivity.class).putExtra("FromNewSetting", true));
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
        PasscodeActivity a = open(null);
        a.findViewById(R.id.passcode_forgot).performClick();
        assertEquals(ctx.getResources().getStringArray(R.array.passcode_questions)[0],
                ((TextView) a.findViewById(R.id.passcode_title)).getText().toString());
        enter(a, R.id.passcode_answer, "Red");
        assertToast(R.string.passcode_wrong_answer);
        enter(a, R.id.passcode_answer, "blue");
        enter(a, R.id.passcode_pin, "4321");
        enter(a, R.id.passcode_pin, "4321");
        assertEquals("4321", SettingPreferences.getpasscode(ctx));
        assertOpensHidden(a);
    }

    @Test
    public void hideFromVideoAllData_sortThenUnhide() throws Exception {
        setPin();
        ActivityController<DataHideActivity> hideController = Robolectric.buildActivity(DataHideActivity.class).setup();
        DataHideActivity hidden = hideController.get();
        RecyclerView hiddenList = hidden.findViewById(R.id.hide_list);
        assertEquals(0, hiddenList.getAdapter().getItemCount());

        hidden.findViewById(R.id.hide_add).performClick();
        VideoAllData all = Robolectric.buildActivity(VideoAllData.class, shadowOf(hidden).getNextStartedActivity()).setup().get();
        RecyclerView allList = all.findViewById(R.id.rAll_all_Video);
        int count = allList.getAdapter().getItemCount();
        assertEquals(3, count);
        allList.getChildAt(0).findViewById(R.id.mainlayout_all_Videos).performLongClick();
        for (int i = 1; i < count; i++) {
            allList.getChildAt(i).findViewById(R.id.mainlayout_all_Videos).performClick();
        }
        assertEquals(count, VideoAllData.newallVideosAdapter.getSelectedCount());
        shadowOf(all).clickMenuItem(R.id.action_hide_lock);
        for (int i = 0; i < 100 && new File(samples, "Beach.mp4").exists(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(samples, "Beach.mp4").exists());
        all.onBackPressed();

        hideController.pause().resume();
        assertEquals(count, hiddenList.getAdapter().getItemCount());
        hidden.findViewById(R.id.hide_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beach.mp4", ((TextView) hiddenList.getChildAt(0).findViewById(R.id.video_name_all_Videos)).getText().toString());

        hiddenList.getChildAt(0).findViewById(R.id.menu_more_Videos).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(new File(samples, "Beach.mp4").exists());
        assertEquals(count - 1, hiddenList.getAdapter().getItemCount());
        assertEquals(count - 1, new Preferenc(ctx).getListString("oldPath").size());
    }
}
