/*
 * Drives the splash screen on Robolectric's paused main looper, where the clock moves only when
 * the test idles it. The countdown must read 6 at start and 5 one second later, and start nothing
 * before it runs out. It must then start MainActivity and finish itself, and the main screen built
 * from that intent lists the three sample videos. A splash destroyed mid-countdown must start
 * nothing.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.MainActivity;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void countdownThenMainScreenListsTheSampleVideos() {
        Host.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView timer = splash.findViewById(R.id.timer);
        // Runs only the tasks due now without moving the clock, so the first tick is visible.
        ShadowLooper.idleMainLooper();
        assertTrue(timer.getText().toString().endsWith(" 6"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(timer.getText().toString().endsWith(" 5"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // One plus five seconds makes six in all since setup, by which time MainActivity must have
        // been started.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = main.findViewById(R.id.rAll_all_Video);
        assertEquals(3, list.getAdapter().getItemCount());

        // A splash left (or rotated away) during the countdown opens nothing.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        left.pause().stop().destroy();
        // Six more seconds goes past the point where an intact splash would have launched.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
