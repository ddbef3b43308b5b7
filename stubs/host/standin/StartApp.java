/*
 * The start command's host: runs the app under Robolectric, which stands in for an Android device.
 * `mvn -B test -Dtest=StartApp` (see README) grants the permissions, lays out sample videos and the
 * media-store stand-in, starts the download server stand-in, launches SplashScreenActivity, lets its
 * countdown run, follows its intent to MainActivity and writes a PNG of each screen to target/screens/.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File samples = Host.start();
        // The native graphics runtime fills its JNI class table on first use, unguarded: Glide's
        // decoder threads racing to do it abort the JVM, so one decode on this thread does it first.
        try (FileInputStream in = new FileInputStream(samples.listFiles()[0])) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        System.out.println("Download server stand-in: " + DownloadServer.start(new File(System.getProperty("samples.dir"), "web")));
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        shot(splash, "1-splash.png");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened: " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shot(main, "2-main.png");
        DownloadServer.stop();
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name));
    }
}
