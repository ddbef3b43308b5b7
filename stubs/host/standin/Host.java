// Stands in for the device the app runs on: under Robolectric it grants the permissions a user
// would grant, puts the sample videos (stubs/samples, system property samples.dir) on external
// storage, registers the media store stand-in and lets the media player open any source, for the
// length a sample file gives (a minute for a stream). Used by the tests and the start command only.
package standin;

import android.Manifest;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Host {

    /** Call in a Robolectric test's @Before; returns the folder the samples were copied into. */
    public static File start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/Samples");
        dir.mkdirs();
        File[] samples = new File(System.getProperty("samples.dir", "stubs/samples")).listFiles();
        try {
            for (File sample : samples) {
                if (sample.getName().endsWith(".mp4")) {
                    Files.copy(sample.toPath(), new File(dir, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Long length = MediaStoreProvider.duration(new File((String) ReflectionHelpers.getField(source, "dataSource")));
            return new ShadowMediaPlayer.MediaInfo(length == null ? 60000 : length.intValue(), 0);
        });
        return dir;
    }
}
